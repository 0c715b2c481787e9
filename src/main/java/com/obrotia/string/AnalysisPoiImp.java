/*
 * Each of the four format methods passes a constructor for its POI extractor to analysis, which
 * opens the source, builds the extractor on it, returns its text and closes both. The .doc and
 * .xls methods use the binary-format HWPF and HSSF classes; the .docx and .xlsx methods use the
 * XML-based XWPF and XSSF classes.
 */
package com.obrotia.string;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Reads the text of an attachment, from an http URL or a file path, with Apache POI.
 */
public class AnalysisPoiImp implements AnalysisPoiDao {

	/**
	 * A functional interface of its own, because building an extractor can throw IOException,
	 * which java.util.function.Function does not allow.
	 */
	private interface Extractor {
		POITextExtractor open(InputStream in) throws IOException;
	}

	@Override
	public String analysisDoc(String url) {
		return analysis(url, in -> new WordExtractor(in));
	}

	@Override
	public String analysisDocx(String url) {
		return analysis(url, in -> new XWPFWordExtractor(new XWPFDocument(in)));
	}

	@Override
	public String analysisXlsx(String url) {
		return analysis(url, in -> new XSSFExcelExtractor(new XSSFWorkbook(in)));
	}

	@Override
	public String analysisXls(String url) {
		return analysis(url, in -> new ExcelExtractor(new HSSFWorkbook(in)));
	}

	private String analysis(String url, Extractor extractor) {
		try (InputStream in = url.matches("(?i)https?://.*") ? new URL(url).openStream() : new FileInputStream(url);
				POITextExtractor text = extractor.open(in)) {
			return text.getText();
		} catch (Exception e) {
			// Any failure, from a missing file to the wrong format, returns this message after the
			// url instead of throwing.
			return url + "文件无法读取，请确定文件内容";
		}
	}
}
