/*
 * Package-private enum of five sample kinds carrying no extra data.
 */
package norterex;

enum SampleKind {
    STACK,
    NATIVE,
    REGISTER_TO_MEMORY_MAPPING,
    JAVA,
    COMPILE_TASK
}
