/*
 * Generates three Java source files for a model spec by filling text templates loaded from the
 * classpath: a data item class, a result class and a model class. Each build method reads its
 * template, puts snippets made from spec.getValueIndications() into a map of named variables, and
 * returns the class name together with the filled text. The data item snippets cover every value
 * field, while the result snippets cover only fields flagged as stat. generate writes the three
 * classes into the workspace's java directory, naming each file after its class.
 */
package meldevex.codegen;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.model.ModelSpec;
import meldevex.common.IOKit;
import meldevex.common.StrKit;
import meldevex.common.VariableKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CodeGenerator {

	private ModelSpec spec;
	/**
	 * Empty by default, which leads to no package statement.
	 */
	private String packageName = "";
	
	
	public CodeGenerator(ModelSpec spec){
		this.spec = spec;
	}
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	/**
	 * Returns an empty string whenever StrKit.notBlank rejects the name, so the template's package
	 * variable is then empty.
	 */
	private String packageDeclaration() {
		
		if( StrKit.notBlank(this.packageName) )
			return "package " + this.packageName + ";";
		else
			return "";
	}
	
	/**
	 * Returns the class name and then the filled source; a spec named order gives the class
	 * OrderDataItem.
	 */
	public String[] buildDataItem(){
		String content = IOKit.readContent(CodeGenerator.class.getResourceAsStream("data_item_code.txt"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", this.packageDeclaration());
		params.put("class_name", capitalize(spec.getName()) + "DataItem");
		params.put("ig_count", String.valueOf(spec.getBitmapSize()));
		params.put("size", String.valueOf(spec.getDataSize()));
		params.put("value_indication_fields", this.fieldDeclarations());
		params.put("value_indication_get_set", this.getterSetters());
		params.put("get_data", this.getDataCases());
		params.put("read_value_indication", this.readValueStatements());
		params.put("check_scope_method", this.scopeCheckCases());
		params.put("check_List_method", this.listCheckCases());
		return new String[]{params.get("class_name"), VariableKit.get().replaceVariables(content, params, null)};
	}
	
	private String fieldDeclarations(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			// The separator goes before every field except the first, so the snippet neither
			// starts nor ends with a line break.
			if( i++ > 0 )
				sb.append("\r\n\t");
			sb.append("private ").append(f.getValueType()).append(" ").append(f.getName()).append(";");
		}
		return sb.toString();
	}
	
	/**
	 * The reader method is derived from the type, e.g. "int" becomes reader.readInt(). Statements
	 * follow spec.getValueIndications() order, so values are read in field order.
	 */
	private String readValueStatements(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( i++ > 0 )
				sb.append("\r\n\t\t");
			sb.append(f.getName()).append(" = reader.read").append(capitalize(f.getValueType())).append("();");
		}
		return sb.toString();
	}
	
	private String getterSetters(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( i++ > 0 )
				sb.append("\r\n\r\n\t");
			// For a long field named count this writes getCount() and setCount(long count ).
			sb.append("public ").append(f.getValueType()).append(" get").append(capitalize(f.getName())).append("() {");
			sb.append("\r\n\t\t").append("return ").append(f.getName()).append(";");
			sb.append("\r\n\t").append("}");
			sb.append("\r\n\r\n\t");
			sb.append("public void set").append(capitalize(f.getName())).append("(")
            .append(f.getValueType()).append(" ").append(f.getName()).append(" ) {");
			sb.append("\r\n\t\t").append("this.").append(f.getName()).append(" = ").append(f.getName()).append(";");
			sb.append("\r\n\t").append("}");
		}
		return sb.toString();
	}
	
	private String getDataCases(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( i++ > 0 )
				sb.append("\r\n\t\t");
			// The case labels are the field indexes that computeLayout sets, which the query tasks
			// pass to these methods.
			sb.append("case ").append(f.getIndex()).append(":");
			sb.append("\r\n\t\t\t").append("return ").append(f.getName()).append(";");
		}
		return sb.toString();
	}
	
	private String scopeCheckCases(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			String type = f.getValueType();
			// The filter has no byte or short bounds, so these fields compare against the int
			// ones; a short field age at index 3 yields case 3: return age >=
			// scopeFilter.getIntVal1() && age <= scopeFilter.getIntVal2();
			if( "byte".equals(type) || "short".equals(type) )
				 type = "int";
			String methodType = capitalize(type);
			if( i++ > 0 )
				sb.append("\r\n\t\t");
			sb.append("case ").append(f.getIndex()).append(":");
			sb.append("\r\n\t\t\t").append("return ").append(f.getName()).append(" >= scopeFilter.get" + methodType + "Val1() && ")
			 .append(f.getName()).append(" <= scopeFilter.get" + methodType + "Val2();");
		}
		return sb.toString();
	}
	
	private String listCheckCases(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			String type = f.getValueType();
			if( "byte".equals(type) || "short".equals(type) )
				 type = "int";
			if( i++ > 0 )
				sb.append("\r\n\t\t");
			sb.append("case ").append(f.getIndex()).append(":");
			// Every case ends in a return, so no case falls through: a one-value list is compared
			// directly, otherwise the loop returns true on the first equal value and false after
			// checking them all.
			String valName = "listFilter.get" + capitalize(type) + "Vals()";
			sb.append("\r\n\t\t\t").append("if(").append(valName).append(".length == 1)");
			sb.append("\r\n\t\t\t\t").append("return ").append(valName).append("[0] == ").append(f.getName()).append(";");
			sb.append("\r\n\t\t\t").append("else{");
			sb.append("\r\n\t\t\t\t").append("for(").append(type).append(" v : ").append(valName).append("){");
			sb.append("\r\n\t\t\t\t\t").append("if(").append(f.getName()).append(" == v)");
			sb.append("\r\n\t\t\t\t\t\t").append("return true;");
			sb.append("\r\n\t\t\t\t").append("}");
			sb.append("\r\n\t\t\t").append("}");
			sb.append("\r\n\t\t\t").append("return false;");
		}
		return sb.toString();
	}
	
	public String[] buildResult(){
		String content = IOKit.readContent(CodeGenerator.class.getResourceAsStream("result_code.txt"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", this.packageDeclaration());
		params.put("class_name", capitalize(spec.getName()) + "Result");
		params.put("data_item_class", capitalize(spec.getName()) + "DataItem");
		params.put("stat_fields", this.statFieldDeclarations());
		params.put("sum1", this.sumStatements());
		params.put("sum2", this.otherSumStatements());
		params.put("get_data", this.dataIdCases());
		return new String[]{params.get("class_name"), VariableKit.get().replaceVariables(content, params, null)};
	}
	
	private String statFieldDeclarations(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			// Only stat fields become fields of the result class, and the other three result
			// snippets skip non-stat fields in the same way.
			if( f.isStat() ){
				if( i++ > 0 )
					sb.append("\r\n\t");
				sb.append("private ").append(f.getValueType()).append(" ").append(f.getName()).append(";");
			}
		}
		return sb.toString();
	}
	
	private String sumStatements(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( f.isStat() ){
				if( i++ > 0 )
					sb.append("\r\n\t\t");
				// item.getX() calls the getters that getterSetters writes into the data item
				// class, and both build the name with capitalize.
				sb.append(f.getName()).append(" += item.get").append(capitalize(f.getName())).append("();");
			}
		}
		return sb.toString();
	}
	
	private String otherSumStatements(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( f.isStat() ){
				if( i++ > 0 )
					sb.append("\r\n\t\t");
				// Adds another result's totals field by field; for a stat field hits this writes
				// hits += other.hits;
				sb.append(f.getName()).append(" += other.").append(f.getName()).append(";");
			}
		}
		return sb.toString();
	}
	
	private String dataIdCases(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(FieldSpec f : spec.getValueIndications()){
			if( f.isStat() ){
				if( i++ > 0 )
					sb.append("\r\n\t\t");
				// Each branch begins with else if, so this text only compiles when the template
				// places an if before it.
				sb.append("else if(\"").append(f.getName()).append("\".equals(dataId))");
				sb.append("\r\n\t\t\t").append("return ").append(f.getName()).append(";");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Uses no field snippets: only class names derived from spec.getName() and the plain name are
	 * filled in.
	 */
	public String[] buildModel(){
		String content = IOKit.readContent(CodeGenerator.class.getResourceAsStream("model_code.txt"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", this.packageDeclaration());
		params.put("class_name", capitalize(spec.getName()) + "Model");
		params.put("data_item_class", capitalize(spec.getName()) + "DataItem");
		params.put("result_class", capitalize(spec.getName()) + "Result");
		params.put("name", spec.getName());
		return new String[]{params.get("class_name"), VariableKit.get().replaceVariables(content, params, null)};
	}
	
	private String capitalize(String name){
		// Uppercases only the first character, so order becomes Order; an empty name makes
		// substring throw.
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
	
	public static void generate(ModelWorkspace ws, String packageName){
		
		// getDataDir is joined by plain concatenation, so it needs a trailing separator for java/
		// to end up inside it.
		String dir = ws.getDataDir() + "java/";
		File fd = new File(dir);
		// If mkdirs cannot create the directory, opening the first output stream throws
		// FileNotFoundException, which is rethrown unchecked.
		if( !fd.isDirectory() )
			fd.mkdirs();
		
		CodeGenerator cg = new CodeGenerator(ws.getModel());
		cg.setPackageName(packageName);
		
		try {
			// Files are written as data item, then result, then model; a failure stops the later
			// writes, and FileOutputStream replaces any existing file with the same name.
			String[] code = cg.buildDataItem();
			IOKit.writeContent(code[1], new FileOutputStream(dir + code[0] + ".java"));
			
			code = cg.buildResult();
			IOKit.writeContent(code[1], new FileOutputStream(dir + code[0] + ".java"));
			
			code = cg.buildModel();
			IOKit.writeContent(code[1], new FileOutputStream(dir + code[0] + ".java"));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	
}
