package com.eldarix.tne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Drives the editor as a user would: the real window, its menu items and buttons, and each dialog
 * answered through its own components.
 */
public class ViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		edt(() -> View.main(new String[0]));
	}

	@After
	public void stop() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	static void edt(Runnable r) throws Exception {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw e;
		}
	}

	/** Clicks later, so that the dialogs it opens can be answered from here. */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	static JDialog showing() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	/** Polls for the showing dialog and returns its JOptionPane or JFileChooser. */
	static Object dialog() throws Exception {
		for (int n = 0; n < 200; n++, Thread.sleep(50))
			if (showing() != null) return showing().getContentPane().getComponent(0);
		throw new AssertionError("no dialog showed");
	}

	/** Answers a JOptionPane with an input (or null) and a value, and returns its message. */
	static Object answer(Object input, int value) throws Exception {
		JOptionPane op = (JOptionPane) dialog();
		edt(() -> {
			if (input != null) op.setInputValue(input);
			op.setValue(value);
		});
		return op.getMessage();
	}

	/** Answers a JFileChooser with a file, or cancels it when f is null. */
	static void choose(File f) throws Exception {
		JFileChooser fc = (JFileChooser) dialog();
		edt(() -> {
			if (f == null) fc.cancelSelection();
			else {
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
	}

	/** Waits for what was clicked to finish and checks that it left no dialog open. */
	static void assertNoDialog() throws Exception {
		edt(() -> {});
		assertEquals(null, showing());
	}

	static EditorPane newDoc(String title) throws Exception {
		click(View.window.New);
		answer(title, JOptionPane.OK_OPTION);
		edt(() -> {});
		return (EditorPane) View.window.TP.getSelectedComponent();
	}

	static EditorPane open(File f) throws Exception {
		click(View.window.Open);
		choose(f);
		edt(() -> {});
		return (EditorPane) View.window.TP.getSelectedComponent();
	}

	static int tabs() throws Exception {
		edt(() -> {});
		return View.window.TP.getTabCount();
	}

	static String tag(Document d, String name) {
		return d.getElementsByTagName(name).item(0).getTextContent();
	}

	static Document parse(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	@Test
	public void startsWithNoTab() throws Exception {
		edt(() -> {
			assertEquals("TNE v1.0", View.window.getTitle());
			assertFalse(View.window.st.isEnabled());
			assertFalse(View.window.Close.isEnabled());
		});
	}

	@Test
	public void newAsksForTheTitle() throws Exception {
		click(View.window.New);
		answer(null, JOptionPane.CANCEL_OPTION);
		assertEquals(0, tabs());
		EditorPane p = newDoc("My Post");
		edt(() -> {
			assertEquals("My Post", View.window.TP.getTitleAt(0));
			assertEquals("My Post", p.Title.getText());
			assertTrue(View.window.st.isEnabled());
			assertTrue(View.window.Close.isEnabled());
		});
	}

	@Test
	public void formattingWrapsTheSelection() throws Exception {
		EditorPane p = newDoc("Doc");
		String[] tags = {"b", "i", "u", "h3"};
		AbstractButton[][] ways = {{p.Bold, View.window.Bold}, {p.Italic, View.window.Italic}, {p.Underlined, View.window.Underlined}, {p.Header, View.window.Header}};
		for (int t = 0; t < tags.length; t++)
			for (AbstractButton b : ways[t]) {
				String tag = tags[t];
				edt(() -> {
					p.Main.setText("one two");
					p.Main.select(4, 7);
					b.doClick();
					assertEquals("one <" + tag + ">two</" + tag + ">", p.Main.getText());
				});
			}
		File img = new File(tmp.getRoot(), "cat.png");
		for (AbstractButton[] b : new AbstractButton[][] {{p.Link, p.NewLine, p.Image}, {View.window.Link, View.window.NewLine, View.window.Image}}) {
			edt(() -> {
				p.Main.setText("one two");
				p.Main.select(4, 7);
			});
			click(b[0]);
			answer("http://example.org", JOptionPane.OK_OPTION);
			edt(() -> {
				assertEquals("one <a href=\"http://example.org\">two</a>", p.Main.getText());
				p.Main.setText("one two");
				p.Main.setCaretPosition(3);
				b[1].doClick();
				assertEquals("one<br/> two", p.Main.getText());
				p.Main.setText("");
			});
			click(b[2]);
			choose(img);
			edt(() -> assertEquals("<img src=\"cat.png\"/>", p.Main.getText()));
		}
		assertEquals(img.getPath(), p.imagePaths.get(1));
	}

	@Test
	public void addDateFillsToday() throws Exception {
		EditorPane p = newDoc("Doc");
		edt(() -> {
			p.addDate.doClick();
			assertEquals(new SimpleDateFormat("dd.MM").format(new Date()), p.Date.getText());
		});
	}

	static void fill(EditorPane p, String image) throws Exception {
		edt(() -> {
			p.Autor.setText("Jane Doe");
			p.Type.setText("review");
			p.Date.setText("17.12");
			p.RBG[2].setSelected(true);
			p.Tags.setText("news");
			p.Sources.setText("a book");
			p.imagePaths.add(image);
		});
	}

	@Test
	public void saveWritesTheDocument() throws Exception {
		EditorPane p = newDoc("My Post");
		fill(p, "/pics/cat.png");
		edt(() -> p.Main.setText("Hello <b>world</b>"));
		click(View.window.Save);
		choose(tmp.getRoot());
		answer("post", JOptionPane.OK_OPTION);
		edt(() -> {});
		File f = new File(tmp.getRoot(), "post.tns");
		Document d = parse(f);
		assertEquals("My Post", tag(d, "title"));
		assertEquals("Jane Doe", tag(d, "autor"));
		assertEquals("review", tag(d, "type"));
		assertEquals("17.12", tag(d, "date"));
		assertEquals("2", tag(d, "cate"));
		assertEquals("/pics/cat.png", tag(d, "image"));
		assertEquals("Hello <b>world</b>", tag(d, "text"));
		assertEquals("news", tag(d, "tags"));
		assertEquals("a book", tag(d, "source"));

		EditorPane o = open(f);
		edt(() -> o.Title.setText("Changed"));
		click(View.window.Save);
		assertNoDialog();
		assertEquals("Changed", tag(parse(f), "title"));
	}

	@Test
	public void openRestoresTheDocument() throws Exception {
		File f = tmp.newFile("post.tns");
		Files.write(f.toPath(), ("<article><about><title>My Post</title><autor>Jane Doe</autor><type>review</type><date>17.12</date><cate>4</cate>"
				+ "<images><image>/pics/cat.png</image><image>/pics/dog.png</image></images></about><text>Hello &lt;b&gt;world&lt;/b&gt;</text>"
				+ "<extra><tags>news</tags><source>a book</source></extra></article>").getBytes("UTF-8"));
		EditorPane p = open(f);
		edt(() -> {
			assertEquals("My Post", View.window.TP.getTitleAt(0));
			assertEquals("My Post", p.Title.getText());
			assertEquals("Jane Doe", p.Autor.getText());
			assertEquals("review", p.Type.getText());
			assertEquals("17.12", p.Date.getText());
			assertEquals(4, p.getSelectedInt());
			assertEquals("[/pics/cat.png, /pics/dog.png]", p.imagePaths.toString());
			assertEquals("Hello <b>world</b>", p.Main.getText());
			assertEquals("news", p.Tags.getText());
			assertEquals("a book", p.Sources.getText());
		});

		File broken = tmp.newFile("broken.tns");
		Files.write(broken.toPath(), "<article><about></about></article>".getBytes("UTF-8"));
		click(View.window.Open);
		choose(broken);
		assertTrue(answer(null, JOptionPane.OK_OPTION).toString().startsWith("There was an error while loading"));
		assertEquals(1, tabs());
		click(View.window.Open);
		choose(null);
		assertEquals(1, tabs());
	}

	@Test
	public void closeAsksToSave() throws Exception {
		newDoc("Doc");
		click(View.window.Close);
		answer(null, JOptionPane.CANCEL_OPTION);
		assertEquals(1, tabs());
		click(View.window.Close);
		answer(null, JOptionPane.NO_OPTION);
		assertEquals(0, tabs());
		newDoc("Doc");
		click(View.window.Close);
		answer(null, JOptionPane.YES_OPTION);
		choose(null);
		assertEquals(1, tabs());
		click(View.window.Close);
		answer(null, JOptionPane.YES_OPTION);
		choose(new File(tmp.getRoot(), "gone"));
		answer("doc", JOptionPane.OK_OPTION);
		assertTrue(answer(null, JOptionPane.OK_OPTION).toString().startsWith("There was an error while saving"));
		assertEquals(1, tabs());
		click(View.window.Close);
		answer(null, JOptionPane.YES_OPTION);
		choose(tmp.getRoot());
		answer("doc", JOptionPane.OK_OPTION);
		assertEquals(0, tabs());
		assertEquals("Doc", tag(parse(new File(tmp.getRoot(), "doc.tns")), "title"));
	}

	static void press(EditorPane p, int modifiers) {
		SwingUtilities.invokeLater(() -> p.Main.dispatchEvent(new KeyEvent(p.Main, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, KeyEvent.VK_E, 'E')));
	}

	@Test
	public void exportIsCtrlEAndNotACapitalE() throws Exception {
		EditorPane p = newDoc("Doc");
		press(p, InputEvent.SHIFT_DOWN_MASK);
		assertNoDialog();
		press(p, InputEvent.CTRL_DOWN_MASK);
		assertTrue(answer(null, JOptionPane.OK_OPTION).toString().contains("not finished"));
	}

	static String read(ZipFile zip, String name) throws Exception {
		try (Scanner s = new Scanner(zip.getInputStream(zip.getEntry(name)), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void exportWritesTheZip() throws Exception {
		// the 50th character is a space, so the excerpt runs on to the next word; "ö" must reach
		// the zip as UTF-8 whatever the platform's charset
		String text = "Lörem ipsum dolor sit amet, <b>consectetur</b> an adipiscing elit, sed do siusmod tempor incididunt ut labore dolore magna aliqua.";
		File img = tmp.newFile("cat.png");
		Files.write(img.toPath(), new byte[] {1, 2, 3});
		EditorPane p = newDoc("My First Post");
		fill(p, img.getPath());
		edt(() -> p.Main.setText(text));
		click(View.window.Export);
		choose(tmp.getRoot());
		assertTrue(answer(null, JOptionPane.OK_OPTION).toString().contains(".zip"));
		File out = new File(tmp.getRoot(), "My_First_Post.zip");
		try (ZipFile zip = new ZipFile(out)) {
			assertEquals("article(\"3\",\"My_First_Post/article.html\",\"REVIEW : My First Post\",\"17.12\",\"My_First_Post/cat.png\",\"" + text.substring(0, 51) + "\");", read(zip, "js.txt"));
			String html = read(zip, "My_First_Post/article.html");
			assertTrue(html.contains("<div id=\"content\">" + text + "</div>"));
			assertTrue(html.contains("<body onload=\"load()\" id=\"3\">"));
			assertTrue(html.contains("<span id=\"info\"><a href=\"../../../../info.html\"> info </a>"));
			assertEquals("\u0001\u0002\u0003", read(zip, "My_First_Post/cat.png"));
		}

		out.delete();
		edt(() -> p.Autor.setText(""));
		click(View.window.Export);
		assertTrue(answer(null, JOptionPane.OK_OPTION).toString().contains("not finished"));
		assertFalse(out.exists());
	}
}
