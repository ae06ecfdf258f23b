package norterex;

/**
 * The side a marker keeps when the text around it is replaced: the start (LEFT) or the end (RIGHT)
 * of the new text.
 */
enum MarkerBias
{
	LEFT,
	RIGHT
}
