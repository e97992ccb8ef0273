/*
 * A scope's begin or end position, which mergeScopes sorts and pairs.
 */
package meldevex.analy.scope;

class Endpoint{
	
	long position;
	boolean begin;
	final ScopeList owner;
	
	
	Endpoint(ScopeList owner, long position, boolean begin){
		this.owner = owner;
		this.position = position;
		this.begin = begin;
	}

}
