/*
 * Counters from which each GraphLine takes its index, birth and death numbers.
 */
package norterex;

interface SequenceSource {
  long nextBirth();

  long nextDeath();

  int nextIndex();
}
