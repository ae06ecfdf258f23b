package norterex;

public interface ActionOptions {
}
