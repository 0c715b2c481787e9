/*
 * Picks a text-extraction method on analysisPoiImp by the path's file extension and returns its
 * result or a message.
 */
package com.obrotia.string;

public class AnalysisPoiSer {

	AnalysisPoiImp analysisPoiImp = new AnalysisPoiImp();
	
	/**
	 * 解析文本内容
	 * @param url 文件路径
	 * @return 解析后的字符内容
	 */
	public String analysisText(String url) {
		if(url != null) {
			if(url.endsWith(".doc")) {
				return analysisPoiImp.analysisDoc(url);
			} else if(url.endsWith(".docx")) {
				return analysisPoiImp.analysisDocx(url);
			} else if(url.endsWith(".xls")) {
				return analysisPoiImp.analysisXls(url);
			} else if(url.endsWith(".xlsx")) {
				return analysisPoiImp.analysisXlsx(url);
			}
			// Matching is case-sensitive, so report.DOC returns this message.
			return "文件格式不对";
		}
		// Reached only for a null url, so the message begins with null.
		return url + "文件不存在，请确定文件位置";
	}
}
