/*
 * Extends Mapper with a reverse call that also takes and returns Object.
 */
package tasks;

public interface ReversibleMapper extends Mapper {
  Object reverse(Object cast);
}
