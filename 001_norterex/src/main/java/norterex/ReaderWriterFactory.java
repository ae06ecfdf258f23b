/*
 * Joins reader creation, writer creation and line separator supply in one type.
 */
package norterex;

public interface ReaderWriterFactory extends WriterFactory, LineSeparatorSupplier, ReaderFactory {}
