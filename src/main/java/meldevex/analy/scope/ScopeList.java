package meldevex.analy.scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ordered list of index scopes. mergeScopes() rebuilds it so that overlapping scopes of the same
 * store become one.
 */
public class ScopeList {
	
	private List<IndexScope> scopes = new ArrayList<IndexScope>();
	
	
	public List<IndexScope> getScopes(){
		return this.scopes;
	}
	
	public void addScope(IndexScope scp){
		this.scopes.add(scp);
	}
	
	public void removeScope(IndexScope scp){
		this.scopes.remove(scp);
	}
	
	public IndexScope createScope(String storeId, long begin, long end){
		IndexScope item = new IndexScope(storeId, begin, end);
		this.scopes.add(item);
		return item;
	}
	
	public void mergeScopes(){
		
		// LinkedHashMap keeps stores in first-seen order, so merged scopes come out grouped by
		// store in that order.
		Map<String, List<Endpoint>> indexPointMap = new LinkedHashMap<String, List<Endpoint>>();
		
		for(IndexScope scp : this.scopes){
			
			List<Endpoint> cpList = indexPointMap.get(scp.getStoreId());
			if( cpList == null ){
				cpList = new ArrayList<Endpoint>();
				indexPointMap.put(scp.getStoreId(), cpList);
			}
			
			boolean beginFound = false;
			boolean endFound = false;
			// Endpoints are inserted to keep positions ascending, every scope adding its begin and
			// its end. At one position the begins come before the ends.
			for(int j=0;j < cpList.size(); ++j){
				Endpoint cp = cpList.get(j);
				if( !beginFound ){
					if( cp.position >= scp.getBegin() ){
						cpList.add(j, new Endpoint(this, scp.getBegin(), true));
						beginFound = true;
						// The new endpoint now sits at j. Advancing skips it so the old point is
						// not compared twice.
						++j;
					}
				}
				
				if( !endFound ){
					if( cp.position > scp.getEnd() ){
						cpList.add(j, new Endpoint(this, scp.getEnd(), false));
						endFound = true;
						++j;
					}
				}
				
				if( beginFound && endFound )
					break;
			}
			
			if( !beginFound )
				cpList.add(new Endpoint(this, scp.getBegin(), true));
			if( !endFound )
				cpList.add(new Endpoint(this, scp.getEnd(), false));
		}
		
		//清空原来的数据列表
		this.scopes.clear();
		Set<Map.Entry<String, List<Endpoint>>> entrySet = indexPointMap.entrySet();
		for(Map.Entry<String, List<Endpoint>> entry : entrySet){
			
			String indexName = entry.getKey();
			List<Endpoint> cpList = indexPointMap.get(indexName);
			
			IndexScope iscp = null;
			// A begin opens a scope unless one is still open, and the end that matches its first
			// begin closes it. For example, [0,10] and [5,20] give 0b 5b 10e 20e, which yields
			// [0,20].
			int depth = 0;
			for(Endpoint cp : cpList){
				if( cp.begin ){
					depth++;
					// an open scope holds Long.MAX_VALUE as its end (setEnd maps -1 to it)
					if( iscp == null || iscp.getEnd() != Long.MAX_VALUE ){
						iscp = new IndexScope();
						iscp.setStoreId(indexName);
						iscp.setBegin(cp.position);
						iscp.setEnd(-1);
						this.scopes.add(iscp);
					}
				}else if( --depth == 0 ){
					iscp.setEnd(cp.position);
				}
			}
		}
	}
	
}
