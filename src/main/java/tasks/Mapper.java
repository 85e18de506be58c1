/*
 * Converts one untyped object into another through a single map call.
 */
package tasks;

public interface Mapper {
  Object map(Object cast);
}
