/*
 * Builds loggers that pair the first and second factories' loggers of the same name through
 * CompositeLogger. A new CompositeLogger is made on every request, and the first factory's logger
 * answers its level queries.
 */
package norterex;

public class CompositeLoggerFactory implements LoggerFactory {
  
  private final LoggerFactory first;
  
  private final LoggerFactory second;
  

  public CompositeLoggerFactory(LoggerFactory first, LoggerFactory second) {
    this.first = first;
    this.second = second;
  }


  @Override
  public Logger2 getLogger(String name) {
    return new CompositeLogger(first.getLogger(name), second.getLogger(name));
  }
  
  
  public LoggerFactory getFirst() {
    return first;
  }

}
