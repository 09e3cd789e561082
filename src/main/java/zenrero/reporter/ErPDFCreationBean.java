package zenrero.reporter;

import com.eg.EgInstallInfo;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

/**
 * Renders a report page into page images: the HTML at the URL is laid out by openhtmltopdf into a
 * PDF (a temporary ErPDF*.pdf in <install>/tmp, removed by ErUtils.deleteAllTempFile) whose pages are
 * pageWidth CSS pixels wide and A4-shaped, and pdfbox draws each page at 96 dpi, so every image is
 * pageWidth pixels wide.
 */
public class ErPDFCreationBean {
	private static final float DPI = 96f;

	/** The pages of the report at url. The TrueType fonts (*.ttf) in fontsDir are offered to the page under their family names. */
	public BufferedImage[] generateImage(URL url, String fontsDir, int pageWidth) throws Exception {
		org.jsoup.nodes.Document html;
		try (InputStream in = url.openConnection().getInputStream()) {
			// A null charset lets jsoup detect the encoding. The URL as base URI resolves relative
			// images and stylesheets.
			html = Jsoup.parse(in, null, url.toString());
		}
		File tmpDir = new File(EgInstallInfo.getInstallDir(), "tmp");
		tmpDir.mkdirs();
		// Not deleted here. ErUtils.deleteAllTempFile removes it, so the name must keep
		// TEMP_PREFIX.
		File pdf = File.createTempFile(ErUtils.TEMP_PREFIX, ".pdf", tmpDir);

		PdfRendererBuilder builder = new PdfRendererBuilder();
		builder.useFastMode();
		builder.withW3cDocument(new W3CDom().fromJsoup(html), url.toString());
		// The height keeps the A4 ratio. For example, pageWidth 794 gives 8.27 in by 11.70 in (794
		// * 297 / 210 = 1122.97 px, divided by 96).
		builder.useDefaultPageSize(pageWidth / DPI, pageWidth * 297f / 210f / DPI, PdfRendererBuilder.PageSizeUnits.INCHES);
		// listFiles gives null for a missing or non-directory path, and then no fonts are added.
		File[] fonts = fontsDir == null ? null : new File(fontsDir).listFiles();
		for (int i = 0; fonts != null && i < fonts.length; i++) {
			// Fonts are picked by extension, in any case. A font that fails to parse is logged and
			// skipped and does not stop the render.
			if (!fonts[i].getName().toLowerCase().endsWith(".ttf")) continue;
			try {
				builder.useFont(fonts[i], new TTFParser().parse(fonts[i]).getNaming().getFontFamily());
			} catch (Exception e) {
				ErPD4MLExec.logToTempFile("font " + fonts[i] + " skipped: " + e);
			}
		}
		// The stream is closed before the PDF is loaded below, so the file is complete.
		try (OutputStream out = new FileOutputStream(pdf)) {
			builder.toStream(out);
			builder.run();
		}

		try (PDDocument doc = PDDocument.load(pdf)) {
			PDFRenderer renderer = new PDFRenderer(doc);
			BufferedImage[] pages = new BufferedImage[doc.getNumberOfPages()];
			for (int i = 0; i < pages.length; i++)
				pages[i] = renderer.renderImageWithDPI(i, DPI, ImageType.RGB);
			return pages;
		}
	}
}
