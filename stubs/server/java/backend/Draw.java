/* Stand-in for the backend's image and PDF services: captcha, seal and banner pictures (java.awt), contract PDFs (PDFBox). */
package backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

class Draw {
    private static final Random RND = new Random();

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static BufferedImage read(byte[] data) {
        try {
            return data == null || data.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    private static Graphics2D g(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = g(img);
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(0xFFFFFF)).brighter());
            g.drawLine(RND.nextInt(120), RND.nextInt(44), RND.nextInt(120), RND.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            AffineTransform t = g.getTransform();
            g.translate(12 + i * 26, 32);
            g.rotate((RND.nextDouble() - 0.5) * 0.5);
            g.setColor(new Color(RND.nextInt(140), RND.nextInt(140), RND.nextInt(140)));
            g.drawString(code.substring(i, i + 1), 0, 0);
            g.setTransform(t);
        }
        g.dispose();
        return png(img);
    }

    static byte[] banner(int n) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = g(img);
        g.setColor(n % 2 == 1 ? new Color(0x2D6CDF) : new Color(0x1BA784));
        g.fillRect(0, 0, 750, 300);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        g.drawString(n % 2 == 1 ? "Sign contracts online" : "Seals, signers, records", 50, 140);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 26));
        g.drawString("Electronic signature service " + n, 50, 200);
        g.dispose();
        return png(img);
    }

    private static Color color(String c) {
        return "2".equals(c) ? new Color(0x1E50D8) : "3".equals(c) ? Color.BLACK : new Color(0xD81E06);
    }

    private static Font fit(Graphics2D g, String s, int maxWidth, int size) {
        Font f = new Font(Font.SERIF, Font.BOLD, size);
        while (size > 10 && g.getFontMetrics(f).stringWidth(s) > maxWidth) f = new Font(Font.SERIF, Font.BOLD, --size);
        return f;
    }

    private static void centred(Graphics2D g, String s, int cx, int baseline, int maxWidth, int size) {
        if (s == null || s.isEmpty()) return;
        g.setFont(fit(g, s, maxWidth, size));
        g.drawString(s, cx - g.getFontMetrics().stringWidth(s) / 2, baseline);
    }

    /** kind: circle / oval (company: text on the arc, star, center line, bottom line), square / rect (personal). */
    static BufferedImage seal(String kind, String text, String center, String bottom, String colour) {
        text = text == null ? "" : text;
        boolean oval = "oval".equals(kind), round = oval || "circle".equals(kind), square = "square".equals(kind);
        int w = round ? (oval ? 360 : 300) : square ? 240 : Math.min(640, 60 + 44 * Math.max(2, text.length()));
        int h = round ? (oval ? 240 : 300) : square ? 240 : 110;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = g(img);
        g.setColor(color(colour));
        g.setStroke(new BasicStroke(8));
        if (round) {
            g.drawOval(6, 6, w - 12, h - 12);
            double cx = w / 2.0, cy = h / 2.0, r = h * 0.14;
            Path2D star = new Path2D.Double();
            for (int i = 0; i < 10; i++) {
                double a = -Math.PI / 2 + i * Math.PI / 5, rr = i % 2 == 0 ? r : r * 0.4;
                if (i == 0) star.moveTo(cx + rr * Math.cos(a), cy + rr * Math.sin(a));
                else star.lineTo(cx + rr * Math.cos(a), cy + rr * Math.sin(a));
            }
            star.closePath();
            g.fill(star);
            int n = text.length();
            double from = Math.toRadians(-205), span = Math.toRadians(230);
            double a = w / 2.0 - 34, b = h / 2.0 - 34;
            g.setFont(new Font(Font.SERIF, Font.BOLD, (int) Math.max(14, Math.min(40, span * b / Math.max(1, n) * 1.3))));
            FontMetrics fm = g.getFontMetrics();
            for (int i = 0; i < n; i++) {
                double t = n == 1 ? -Math.PI / 2 : from + span * i / (n - 1);
                AffineTransform old = g.getTransform();
                g.translate(cx + a * Math.cos(t), cy + b * Math.sin(t));
                g.rotate(t + Math.PI / 2);
                String ch = text.substring(i, i + 1);
                g.drawString(ch, -fm.stringWidth(ch) / 2, fm.getAscent() / 2);
                g.setTransform(old);
            }
            centred(g, center, (int) cx, (int) (cy + r + 34), (int) (w * 0.5), 28);
            centred(g, bottom, (int) cx, (int) (h * 0.86), (int) (w * 0.4), 20);
        } else {
            g.drawRect(4, 4, w - 8, h - 8);
            if (square) {
                int half = (text.length() + 1) / 2;
                centred(g, text.substring(0, half), w / 2, h / 2 - 14, w - 40, 90);
                centred(g, text.substring(half), w / 2, h - 40, w - 40, 90);
            } else {
                centred(g, text, w / 2, h / 2 + 18, w - 40, 48);
            }
        }
        g.dispose();
        return img;
    }

    private static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) b.append(c >= 32 && c < 127 ? c : '?');
        return b.toString();
    }

    private static List<String> wrap(String text, int max) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + word.length() + 1 > max) {
                out.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        out.add(line.toString());
        return out;
    }

    /** A4 contract: title, body text (a form feed starts a new page), signature line, page number. */
    static byte[] makePdf(String title, String text) throws IOException {
        try (PDDocument d = new PDDocument()) {
            String[] pages = (text == null ? "" : text).split("\f");
            for (int i = 0; i < pages.length; i++) {
                PDPage p = new PDPage(PDRectangle.A4);
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA_BOLD, 20);
                    cs.newLineAtOffset(60, 760);
                    cs.showText(ascii(title));
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    cs.setLeading(18);
                    cs.newLineAtOffset(0, -44);
                    for (String line : wrap(ascii(pages[i]), 80)) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                    cs.moveTo(60, 240);
                    cs.lineTo(535, 240);
                    cs.stroke();
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 10);
                    cs.newLineAtOffset(60, 246);
                    cs.showText("Signatures");
                    cs.newLineAtOffset(220, -206);
                    cs.showText("Page " + (i + 1) + " / " + pages.length);
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }

    static int pageCount(byte[] pdf) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            return d.getNumberOfPages();
        }
    }

    /** Page index from 0, rendered at 96 dpi. */
    static byte[] render(byte[] pdf, int page) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            return png(new PDFRenderer(d).renderImageWithDPI(page, 96));
        }
    }

    /** Puts a seal image centred at (x, y), fractions of the page from its top left; a cross-page seal goes on every page at the right edge. */
    static byte[] stamp(byte[] pdf, BufferedImage seal, int page, double x, double y, boolean cross) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            PDImageXObject xo = LosslessFactory.createFromImage(d, seal);
            float w = 110, h = w * seal.getHeight() / seal.getWidth();
            for (int i = 0; i < d.getNumberOfPages(); i++) {
                if (!cross && i != page - 1) continue;
                PDPage p = d.getPage(i);
                PDRectangle r = p.getMediaBox();
                try (PDPageContentStream cs = new PDPageContentStream(d, p, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    float cx = cross ? r.getWidth() : (float) (x * r.getWidth());
                    cs.drawImage(xo, cx - w / 2, (float) ((1 - y) * r.getHeight()) - h / 2, w, h);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.save(out);
            return out.toByteArray();
        }
    }
}
