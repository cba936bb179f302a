/*
 * A no-argument callback passed between the animation classes.
 */
package animation;

@FunctionalInterface
public interface Action {
  void run();
}
