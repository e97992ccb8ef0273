/*
 * Marks row headers; all members come from IGridHeader.
 */
package meldevex.common.grid;

public interface IRow extends IGridHeader {
}
