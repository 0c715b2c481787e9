/*
 * Declares one path-to-text method for each of four office file extensions.
 */
package com.obrotia.string;

public interface AnalysisPoiDao {

	public String analysisDoc(String url);
	
	public String analysisDocx(String url);
	
	public String analysisXlsx(String url);
	
	public String analysisXls(String url);
}
