/*
 * Callback that receives child resolvers; TableQuery passes itself as one.
 */
package meldevex.core.expr;

public interface ResolveListener {
	
	void accept(TemplateResolver child);
	
}
