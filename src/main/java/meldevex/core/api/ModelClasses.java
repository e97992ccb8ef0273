/*
 * Lists the model classes that make up templets, library components and modules in one public
 * array.
 */
package meldevex.core.api;

import meldevex.api.clmt.ParameterInfo;
import meldevex.core.api.rule.FormatRule;
import meldevex.core.clmt.ExtResourceDef;
import meldevex.core.clmt.FunctionDef;
import meldevex.core.clmt.ModuleDef;
import meldevex.core.clmt.ServiceDef;
import meldevex.core.comment.Comment;
import meldevex.core.comment.CommentItem;
import meldevex.core.comment.Comments;
import meldevex.core.component.ExtResourceComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.component.RefParameter;
import meldevex.core.component.RefResource;
import meldevex.core.component.VariableComponent;
import meldevex.core.config.DataWidget;
import meldevex.core.config.ElementData;
import meldevex.core.config.GridView;
import meldevex.core.config.LabelView;
import meldevex.core.config.ListView;
import meldevex.core.config.PageView;
import meldevex.core.config.PanelView;
import meldevex.core.config.TabPage;
import meldevex.core.config.TabsView;
import meldevex.core.config.ToolbarView;
import meldevex.core.config.ViewStyle;
import meldevex.core.grid.Cell;
import meldevex.core.grid.CellDecoration;
import meldevex.core.grid.ColumnDef;
import meldevex.core.grid.Grid;
import meldevex.core.grid.LogicGrid;
import meldevex.core.grid.RegionOutput;
import meldevex.core.grid.Replication;
import meldevex.core.grid.RowNode;
import meldevex.core.model.PropertyDef;
import meldevex.core.operation.FieldSpec;
import meldevex.core.operation.RefOperation;
import meldevex.core.operation.SqlOperation;
import meldevex.core.operation.TableOperation;
import meldevex.core.operation.TxOperation;
import meldevex.core.query.TableQuery;
import meldevex.core.replication.ReplicationConfig;
import meldevex.core.rule.ValidateGroup;

/**
 * The model classes of templets, library components and modules (namespace clmt). Most live
 * outside this package, so the package scan in Templet does not find them.
 */
public class ModelClasses {

    /**
     * The field is public, static and not final, so any code can replace the array or its
     * elements, and readers see that change. Group is one entry: it is annotated as type "group"
     * in Templet.MODEL_NS, and XmlSupporter finds an element's class from its tag name or _TYPE in
     * that namespace.
     */
    public static Class<?>[] classes = {
            Templet.class, Component.class, Group.class, FormatRule.class, ValidateGroup.class,
            ParameterComponent.class, RefParameter.class, VariableComponent.class, RefResource.class,
            ExtResourceComponent.class, PropertyDef.class, Comments.class, Comment.class, CommentItem.class,
            TableQuery.class, SqlOperation.class, TableOperation.class, TxOperation.class, RefOperation.class,
            FieldSpec.class, LogicGrid.class, Grid.class, Cell.class, RowNode.class, ColumnDef.class,
            CellDecoration.class, RegionOutput.class, Replication.class, ReplicationConfig.class,
            PanelView.class, PageView.class, TabsView.class, TabPage.class, ListView.class, LabelView.class,
            GridView.class, ToolbarView.class, DataWidget.class, ElementData.class, ViewStyle.class,
            ModuleDef.class, FunctionDef.class, ServiceDef.class, ExtResourceDef.class, ParameterInfo.class };
}
