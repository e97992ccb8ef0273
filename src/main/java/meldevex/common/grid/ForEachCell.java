/*
 * A callback for Grid.forEachCell; returning false stops the iteration.
 */
package meldevex.common.grid;

public interface ForEachCell<T extends ICell> {
	boolean handle(T cell, int row, int col);
}
