package norterex;

/**
 * Supplies the lines in the newline-terminated TextLines form.
 */
public interface LineSource2 {
  TextLines getLines();
}
