/*
 * Marks column headers; all members come from IGridHeader.
 */
package meldevex.common.grid;

public interface IColumn extends IGridHeader {
}
