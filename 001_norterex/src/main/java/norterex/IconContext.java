package norterex;

/**
 * Where a node icon is requested; label renderers receive it with each icon request.
 */
public interface IconContext {
}
