/*
 * Prints one line: the source object's class name, then the message.
 */
package app.ui;

public class Debug {

  public static void log(Object source, String message) {
    System.out.println(new StringBuffer().append(source.getClass().getName()).append(": ").append(message).toString());
  }
}
