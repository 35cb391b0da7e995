/*
 * Provides one editor tab for a web article: fields for title, author, type and date, a section
 * choice, a text area with buttons that insert HTML tags, and tags and sources fields. After
 * construction the owner adds the pane to View.window.TP and then calls post, which either asks
 * for a title or loads a save file through the paired FileManager. FileManager reads and writes
 * this pane's package-visible fields directly to save, open and export it. toHTML turns the same
 * fields into the article page that Export puts in the zip.
 */
package com.eldarix.tne;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EditorPane extends JPanel implements ActionListener{
	/**
	 * Built in the constructor with a back reference to this pane, so the two objects always come
	 * as a pair.
	 */
	private FileManager FM;

	/**
	 * Left package-private so FileManager can read and fill them when saving, opening and
	 * exporting.
	 */
	JTextField Title = new JTextField(17), Type = new JTextField(17), Autor = new JTextField(17), Date = new JTextField(13), Sources = new JTextField("No Sources", 17), Tags = new JTextField(17);
	
	JButton Bold = new JButton("B"), Italic = new JButton("I"), Underlined = new JButton("U"), Image = new JButton("[]"), Header = new JButton("H"), Link = new JButton("L"), NewLine = new JButton("\\n"), addDate = new JButton("aD");
	
	/**
	 * Index order here is the section number: getSelectedInt returns it, Save stores it as cate,
	 * and toHTML and Export add 1 to it.
	 */
	JRadioButton RBG[] = {new JRadioButton("Software"), new JRadioButton("Hardware"), new JRadioButton("Games"), new JRadioButton("Science"), new JRadioButton("Art & Design")};
	ButtonGroup group = new ButtonGroup();
	
	JTextArea Main = new JTextArea(20,20);
	
	JPanel Top = new JPanel(), Middel = new JPanel(), Buttons = new JPanel(), Bottom = new JPanel(),TextFs= new JPanel(new GridLayout(2,2)),TitleP = new JPanel(), TypeP = new JPanel(),AuthorP = new JPanel(),DateP = new JPanel(), ButtonG = new JPanel(), Tag = new JPanel(), Source = new JPanel();
	public static final int NEW = 0, OPEN = 1;
	
	
	int todo;
	/**
	 * Path of the save file this pane was loaded from. Open sets it, and Save writes straight to
	 * it when set; it is null for a new document.
	 */
	String from;
	/**
	 * Full paths of inserted images, in insertion order, with repeats kept. Export copies each one
	 * into the zip and uses the first in js.txt.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	
	/**
	 * post is not called here, because it needs the pane to already be inside View.window.TP.
	 */
	public EditorPane(int todo) {
		setFM(new FileManager(this));
		Layout();
		this.todo=todo;
	}
	
	/**
	 * Must run after this pane has been added to View.window.TP, because the title is set through its
	 * index there. If the user cancels, the pane removes itself.
	 */
	public void post() {
		if (todo == NEW) {
			String s = JOptionPane.showInputDialog(null,"Set Title of Document");
			if (s == null) {
				View.window.TP.remove(this);
				return;
			}
			Title.setText(s);
		} else if (todo == OPEN) {
			if (FM.Open() == 1) {
				View.window.TP.remove(this);
				return;
			}
		}
		// For OPEN, the tab title comes from the title that Open loaded into the Title field.
		View.window.TP.setTitleAt(View.window.TP.indexOfComponent(this), Title.getText());
	}
	
	/**
	 * Builds three bordered regions: About in the north, the text editor in the center and Extra
	 * in the south.
	 */
	public void Layout() {
		setLayout(new BorderLayout());
			
			// TOP
			Top.setBorder(BorderFactory.createTitledBorder("About"));
			add(Top, BorderLayout.NORTH);
			Top.setLayout(new BoxLayout(Top, BoxLayout.Y_AXIS));
			
				// TOP - TextFs
				Top.add(TextFs);
				TextFs.add(TitleP);
				TitleP.add(new JLabel("Title:"));
				TitleP.add(Title);
				
				TextFs.add(AuthorP);
				AuthorP.add(new JLabel("Author:"));
				AuthorP.add(Autor);
				
				TextFs.add(TypeP);
				TypeP.add(new JLabel("Type:"));
				TypeP.add(Type);
				
				TextFs.add(DateP);
				DateP.add(new JLabel("Date:"));
				DateP.add(Date);
				DateP.add(addDate);
				addDate.addActionListener(this);
				
				// TOP - Buttons
				Top.add(Buttons);
				Buttons.add(new JLabel("Section:"));
				// Putting every radio button in one ButtonGroup allows at most one section to be
				// selected, which getSelectedInt relies on.
				for (int n = 0; n < RBG.length; n++) {
					Buttons.add(RBG[n]);
					group.add(RBG[n]);
				}
			
			// MIDDEL
			Middel.setBorder(BorderFactory.createTitledBorder("Text"));
			add(Middel, BorderLayout.CENTER);
			Middel.setLayout(new BoxLayout(Middel,BoxLayout.Y_AXIS));
			
				// MIDDEL - ButtonG
				Middel.add(ButtonG);
				ButtonG.add(Bold);
				Bold.addActionListener(this);
			
				ButtonG.add(Italic);
				Italic.addActionListener(this);
				
				ButtonG.add(Underlined);
				Underlined.addActionListener(this);
				
				ButtonG.add(Image);
				Image.addActionListener(this);
				
				ButtonG.add(Header);
				Header.addActionListener(this);
				
				ButtonG.add(Link);
				Link.addActionListener(this);
				
				ButtonG.add(NewLine);
				NewLine.addActionListener(this);
				
				//MIDDEL - Text
				Middel.add(new JScrollPane(Main));
				
			// BOTTOM
			Bottom.setBorder(BorderFactory.createTitledBorder("Extra"));
			add(Bottom, BorderLayout.SOUTH);
			
				// BOTTOM - Tag
				Bottom.add(Tag);
				Tag.add(new JLabel("Tags:"));
				Tag.add(Tags);
				
				// BOTTOM - Source
				Bottom.add(Source);
				Source.add(new JLabel("Sources:"));
				Source.add(Sources);
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Finds the button by comparing object identity with each field. For the date button, a
		// day like 5 March gives the text "05.03".
		Object x = e.getSource();
		if (x == Bold) makeBold();
		else if (x == Italic) makeItalic();
		else if (x == Underlined) makeUnderlined();
		else if (x == Image) makeImage();
		else if (x == Header) makeHeader();
		else if (x == Link) makeLink();
		else if (x == NewLine) makeNewLine();
		else if (x == addDate) Date.setText(new SimpleDateFormat("dd.MM").format(new Date()));
		
	}
	
	/**
	 * Yes saves first. No closes without saving. Cancel and closing the dialog fall to default,
	 * which keeps the pane.
	 */
	public  void RequestClose() {
		switch (JOptionPane.showConfirmDialog(null,"Do you want to save?","Close Request",JOptionPane.YES_NO_CANCEL_OPTION)) {
		case JOptionPane.YES_OPTION:
			// save, then close as well; a cancelled or failed save keeps the pane open
			if (FM.Save() != 0) break;
		case JOptionPane.NO_OPTION:
			View.window.TP.remove(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the opening tag at the selection start, then reads the selection end after that insert
	 * and puts the closing tag there. The other wrapping buttons follow the same two steps.
	 */
	public void makeBold() {
		Main.insert("<b>", Main.getSelectionStart());
		Main.insert("</b>", Main.getSelectionEnd());
	}
	
	public void makeItalic() {
		Main.insert("<i>", Main.getSelectionStart());
		Main.insert("</i>", Main.getSelectionEnd());
	}

	public void makeUnderlined() {
		Main.insert("<u>", Main.getSelectionStart());
		Main.insert("</u>", Main.getSelectionEnd());
	}

	public void makeImage() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			// Only the bare file name goes into src, e.g. "/home/u/pic.png" becomes "pic.png".
			// This matches the entry name Export gives the copied image next to article.html. The
			// full path is kept in imagePaths.
			Main.insert("<img src=\"" + chooser.getSelectedFile().toString().substring(chooser.getSelectedFile().toString().lastIndexOf(File.separator)+1, chooser.getSelectedFile().toString().length()) + "\"/>", Main.getCaretPosition());
			// Save writes this full path into the save file, and Export reads the image bytes from
			// it.
			imagePaths.add(chooser.getSelectedFile().toString());
		}
	}
	
	public void makeLink() {
		// The URL is placed into the href attribute as typed.
		String url = JOptionPane.showInputDialog("Link Url");
		// Cancelling the dialog inserts nothing.
		if (url == null) return;
		Main.insert("<a href=\"" + url + "\">", Main.getSelectionStart());
		Main.insert("</a>", Main.getSelectionEnd());	
	}
	
	public void makeHeader() {
		Main.insert("<h3>", Main.getSelectionStart());
		Main.insert("</h3>", Main.getSelectionEnd());
	}
	
	public void makeNewLine() {
		// Inserts at the caret and ignores any selection.
		Main.insert("<br/>", Main.getCaretPosition());
	}
	public FileManager getFM() {
		return FM;
	}

	public void setFM(FileManager fM) {
		FM = fM;
	}
	
	/**
	 * Returns the index of the first selected section button, or -1 if none is selected.
	 */
	public int getSelectedInt() {
		for (int i = 0; i < RBG.length; i++) 
			if (RBG[i].isSelected()) 
				return i;
		
		return -1;
	}
	
	/**
	 * Selects the button at index x. An index outside 0..4, such as -1 stored for an unsectioned
	 * save, selects nothing and leaves the current choice unchanged.
	 */
	public void setSelectedInt(int x) {
		for (int p =0;p < RBG.length;p++) {
			if (p == x) {
				RBG[p].setSelected(true);
				return;
			}
		}
	}
	
	public void RequestExport() {
		// Requires all four About fields, a section, and more than 100 characters of text. Export
		// takes the first 100 characters of the text, so this length check also keeps that
		// substring in range.
		if (!"".equals(Title.getText()) && !"".equals(Type.getText()) && !"".equals(Autor.getText()) && !"".equals(Date.getText()) && (getSelectedInt() != -1) && (Main.getText().length() > 100)) {
			try {
				// Export returns 1 when the folder dialog is cancelled, so no message is shown in
				// that case.
				if (FM.Export() == 0) JOptionPane.showMessageDialog(null,"Article has been compressed into a .zip file and is ready to be published!","Finished",JOptionPane.PLAIN_MESSAGE);
			} catch (Exception e) {
				// Any exception from building the zip, such as an unreadable image path, ends here
				// and is shown with its message.
				JOptionPane.showMessageDialog(null,"Export Error:\n" + e.getMessage(),"Oops...",JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		} else JOptionPane.showMessageDialog(null,"\"About\" not finished or Text too short (>100).","Error",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Builds the published article page by string concatenation, with relative links that point
	 * four folders up to the site's shared files.
	 */
	public byte[] toHTML() {
		String HTML = "";
		HTML += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"de\"><head><title>The Novist</title><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\" /><link rel=\"icon\"type=\"image/png\"href=\"../../../../icon.png\"><meta name=\"generator\" content=\"Geany 1.22\" /><meta name=\"keywords\" content=\"";
		HTML+= Tags.getText();
		HTML+= "\"/> <meta name=\"";
		HTML+= Autor.getText();
		HTML+= "\" content=\"\"><link rel=\"stylesheet\" type=\"text/css\" href=\"../../../../AStyle.css\"><link rel=\"stylesheet\" type=\"text/css\" href=\"../../../../GStyle.css\"><script src = \"../../../../top.js\"></script></head><body onload=\"load()\" id=\"";
		// The body id is the section number from 1 to 5. RequestExport makes sure a section is
		// selected before this runs.
		HTML += String.valueOf(getSelectedInt()+1);
		HTML += "\"><header><a href=\"../../../../index.html\"><span id=\"header\"><div id=\"home\">The <span id=\"main\">NOVIST</span></a></div></span></header><content id=\"x\"><h2>";
		HTML+= Type.getText().toUpperCase() + " : " + Title.getText();
		HTML+= "</h2><span id=\"date\">";
		HTML+= Date.getText();
		HTML+= "</span><div id=\"content\">";
		// The editor text goes in as it is, so the tags inserted by the buttons become real
		// markup.
		HTML+= Main.getText();
		HTML+= "</div><span id=\"sources\">";
		HTML+= Sources.getText();
		HTML+= "</span><span id=\"author\">";
		HTML+= Autor.getText();
		HTML+= "</span></content><footer><span id=\"info\"><a href=\"../../../../info.html\"> info </a>| <a href=\"../../../../about.html\"> about </a></span></footer></body></html>";
		
		// Encoded as UTF-8 to match the charset declared in the page's meta tag.
		return HTML.getBytes(StandardCharsets.UTF_8);
	}
}
