/*
 * Writes one-cell workbooks and a one-paragraph document with POI into a JUnit temporary folder,
 * reads a stored .doc resource, and checks that analysisText returns text containing what was
 * written. A second test checks the messages returned for unsupported suffixes and for null.
 */
package com.obrotia.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text of each attachment format. POI writes .xls, .xlsx and .docx here; it cannot
 * write .doc, so that one is a stored sample.
 */
public class AnalysisPoiSerTest {

	/**
	 * The rule makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AnalysisPoiSer ser = new AnalysisPoiSer();

	/**
	 * Both workbook formats get the same single cell. The file is written and closed, and its path
	 * is returned for analysisText.
	 */
	String workbook(Workbook workbook, String name) throws Exception {
		workbook.createSheet("结果").createRow(0).createCell(0).setCellValue("检验结论：不合格");
		File file = folder.newFile(name);
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		workbook.close();
		return file.getPath();
	}

	@Test
	public void eachFormatGivesItsText() throws Exception {
		assertTrue(ser.analysisText(workbook(new HSSFWorkbook(), "a.xls")).contains("检验结论：不合格"));
		assertTrue(ser.analysisText(workbook(new XSSFWorkbook(), "a.xlsx")).contains("检验结论：不合格"));

		File docx = folder.newFile("a.docx");
		try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(docx)) {
			document.createParagraph().createRun().setText("抽查结果：合格");
			document.write(out);
		}
		assertTrue(ser.analysisText(docx.getPath()).contains("抽查结果：合格"));

		String doc = new File(getClass().getResource("/sample.doc").toURI()).getPath();
		assertTrue(ser.analysisText(doc).contains("抽查结果：样品电冰箱不合格"));
	}

	@Test
	public void otherSuffixesAndNullGiveTheirMessages() {
		assertEquals("文件格式不对", ser.analysisText("report.pdf"));
		// The upper-case suffix is rejected, so the suffix check is case-sensitive.
		assertEquals("文件格式不对", ser.analysisText("report.DOC"));
		// For null, the message begins with the word null, as string concatenation of a null value
		// gives.
		assertEquals("null文件不存在，请确定文件位置", ser.analysisText(null));
	}
}
