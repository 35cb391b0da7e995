/*
 * Moves an EditorPane's content to and from disk. Save writes the fields as an XML save file
 * ending in .tns, Open reads such a file back into the pane, and Export writes a zip for
 * publishing. It holds only the pane it was built with and reads and writes that pane's fields
 * directly. The pane's from path links Save and Open: Open records the file it read, and Save
 * writes there when it is set. Otherwise Save asks for a folder and a name.
 */
package com.eldarix.tne;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileManager {
	EditorPane EP;
	public FileManager(EditorPane ep) {
		EP = ep;
	}
	
	/**
	 * Writes article/about (title, autor, type, date, cate, images), then text, then extra (tags,
	 * source). Open looks up these exact element names. Returns 0 when written, or 1 if a dialog is
	 * cancelled or writing fails; a failure is reported in a dialog first. RequestClose keeps the
	 * pane open on 1.
	 */
	int Save() {
		String f ="";
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement("article");
			doc.appendChild(root);
			
			Element about = doc.createElement("about");
			root.appendChild(about);
			
			Element title = doc.createElement("title");
			title.appendChild(doc.createTextNode(EP.Title.getText()));
			about.appendChild(title);
				
			Element autor = doc.createElement("autor");
			autor.appendChild(doc.createTextNode(EP.Autor.getText()));
			about.appendChild(autor);
				
			Element type = doc.createElement("type");
			type.appendChild(doc.createTextNode(EP.Type.getText()));
			about.appendChild(type);
				
			Element date = doc.createElement("date");
			date.appendChild(doc.createTextNode(EP.Date.getText()));
			about.appendChild(date);
				
			Element cate = doc.createElement("cate");
			// Stores getSelectedInt, so a document with no section saves -1. Open hands that back
			// to setSelectedInt, which then selects nothing.
			cate.appendChild(doc.createTextNode(String.valueOf(EP.getSelectedInt())));
			about.appendChild(cate);
				
			Element images = doc.createElement("images");
			about.appendChild(images);
			for (int p = 0;p < EP.imagePaths.size(); p++) {
				Element image = doc.createElement("image");
				image.appendChild(doc.createTextNode(EP.imagePaths.get(p)));
				images.appendChild(image);
			}
			
			Element text = doc.createElement("text");
			text.appendChild(doc.createTextNode(EP.Main.getText()));
			root.appendChild(text);
			
			Element extra = doc.createElement("extra");
			root.appendChild(extra);
			
			Element tags = doc.createElement("tags");
			tags.appendChild(doc.createTextNode(EP.Tags.getText()));
			extra.appendChild(tags);
				
			Element source = doc.createElement("source");
			source.appendChild(doc.createTextNode(EP.Sources.getText()));
			extra.appendChild(source);
			
			
			// A Transformer created with no stylesheet copies the DOM to the output unchanged.
			TransformerFactory transformerFactory =TransformerFactory.newInstance();
			Transformer transformer =transformerFactory.newTransformer();
			DOMSource domSource= new DOMSource(doc);
			System.out.println("? "+EP.from);
			if (EP.from == null) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("select folder");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
				String name = null;
				// The path is the folder, the separator, the typed name and ".tns". For example,
				// folder "/home/u" and name "post" give "/home/u/post.tns".
				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) f = chooser.getSelectedFile().toString() + File.separator + (name = JOptionPane.showInputDialog(null,"What to name Save","Save")) + ".tns";
				// name stays null when either the folder dialog or the name dialog is cancelled,
				// so both cases return 1 without writing.
				if (name == null) return 1;
			}
			// When the pane came from Open, this path takes the place of any dialog and the
			// original file is overwritten.
			if (EP.from != null) f = EP.from;
			StreamResult result= new StreamResult(f);
			transformer.transform(domSource, result);
			return 0;
		}  catch (ParserConfigurationException pce) {pce.printStackTrace();}catch (TransformerException tfe) {tfe.printStackTrace(); JOptionPane.showMessageDialog(null,"There was an error while saving:\n" + tfe.toString(),"Oops...",JOptionPane.ERROR_MESSAGE);}	
		return 1;
	}
	
	int Open() {
		try {
			JFileChooser chooser = new JFileChooser();
			// The filter only narrows the chooser's list. The parse below decides whether the
			// chosen file is usable.
			chooser.setFileFilter(new FileNameExtensionFilter("The Novist Save","tns"));
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
			
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// save files never carry a DOCTYPE; refusing it keeps external entities out
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(file);
			 
				// Merges adjacent text nodes so that each getTextContent below reads one clean
				// value.
				doc.getDocumentElement().normalize();
				
				// Every lookup takes item(0). A file missing any of these elements throws inside
				// the try and ends in the catch below, which returns 1.
				Element eAbout = (Element) doc.getElementsByTagName("about").item(0);
				EP.Title.setText(eAbout.getElementsByTagName("title").item(0).getTextContent());
				EP.Autor.setText(eAbout.getElementsByTagName("autor").item(0).getTextContent());
				EP.Type.setText(eAbout.getElementsByTagName("type").item(0).getTextContent());
				EP.Date.setText(eAbout.getElementsByTagName("date").item(0).getTextContent());
				EP.setSelectedInt(Integer.parseInt(eAbout.getElementsByTagName("cate").item(0).getTextContent()));
				Element eImages = (Element) doc.getElementsByTagName("images").item(0);
				for (int p = 0; p < eImages.getChildNodes().getLength();p++) {
					EP.imagePaths.add(((NodeList) eImages).item(p).getTextContent());
				}
				
				EP.Main.setText(doc.getElementsByTagName("text").item(0).getTextContent());
				Element eExtra = (Element) doc.getElementsByTagName("extra").item(0);
				EP.Tags.setText(eExtra.getElementsByTagName("tags").item(0).getTextContent());
				EP.Sources.setText(eExtra.getElementsByTagName("source").item(0).getTextContent());
				
				// Recording the path makes later Saves write back to this file without asking.
				EP.from = chooser.getSelectedFile().toString();
				return 0;
				
			}
			// The dialog was cancelled, so post removes the pane.
			return 1;
		}  catch (Exception e) {e.printStackTrace(); JOptionPane.showMessageDialog(null,"There was an error while loading the save file:\n" + e.toString(),"Oops...",JOptionPane.ERROR_MESSAGE);return 1;}
		
	}
	
	/**
	 * Returns 0 after writing the zip, or 1 if the folder dialog is cancelled. The zip file is
	 * named after the title with spaces turned into underscores, e.g. "My First Post" becomes
	 * "My_First_Post.zip".
	 */
	int Export() throws Exception {
		String NoSpaceTitle = "";
		String JS = "";
		for (int p = 0; p < EP.Title.getText().length(); p++) if ((EP.Title.getText().charAt(p) == ' ')) NoSpaceTitle += '_'; else NoSpaceTitle +=EP.Title.getText().charAt(p);
		// RequestExport allows this call only when the text has more than 100 characters, so this
		// substring stays in range.
		String main = EP.Main.getText().substring(0, 100);
		char c = 0;
		// Builds the preview: the first 50 characters, then more characters while the last one
		// copied is a space or '<'.
		for (int p = 0; (p < 50) || (p > 40 && c== ' ') || (p > 40 && c == '<');p++ ) JS += (c = main.charAt(p));
		

		
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("select folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			// The zip is written as NoSpaceTitle.zip inside the chosen folder. FileOutputStream
			// replaces any existing file with that name.
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(chooser.getSelectedFile().toString() + File.separator + NoSpaceTitle + ".zip"))));
			// js.txt holds a single article(...) call. Without images, the third argument is the
			// bare title rather than "TYPE : Title".
			zos.putNextEntry(new ZipEntry("js.txt"));
			// The first argument is the section number starting at 1. With images, the fifth
			// argument is the first image's path in the zip, e.g. "My_First_Post/cat.png"; without
			// images it is empty.
			if (EP.imagePaths.size() > 0) zos.write(("article(\"" + String.valueOf(EP.getSelectedInt()+1) + "\",\"" + NoSpaceTitle + "/article.html" + "\",\"" + EP.Type.getText().toUpperCase() + " : " + EP.Title.getText() + "\",\"" +
				 EP.Date.getText() + "\",\"" + NoSpaceTitle + "/" + EP.imagePaths.get(0).substring(EP.imagePaths.get(0).lastIndexOf(File.separator)+1, EP.imagePaths.get(0).length()) + "\",\"" + JS +"\");").getBytes(StandardCharsets.UTF_8));
			 else zos.write(("article(\"" + String.valueOf(EP.getSelectedInt()+1) + "\",\"" + NoSpaceTitle + "/article.html" + "\",\"" + EP.Title.getText() + "\",\"" +
					 EP.Date.getText() + "\",\"" + "\",\"" + JS +"\");").getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
			// A directory entry named after the title. Calling putNextEntry for article.html
			// closes it right away, so it stays empty.
			zos.putNextEntry(new ZipEntry(NoSpaceTitle + "/"));
			zos.putNextEntry(new ZipEntry(NoSpaceTitle + "/" + "article.html"));
			zos.write(EP.toHTML());
			zos.closeEntry();
			for (int y = 0; y < EP.imagePaths.size(); y++) {
				// Each image is stored under the folder with its bare file name, the same name
				// makeImage put in the img src.
				zos.putNextEntry(new ZipEntry(NoSpaceTitle + "/" + EP.imagePaths.get(y).substring(EP.imagePaths.get(y).lastIndexOf(File.separator)+1, EP.imagePaths.get(y).length())));
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(EP.imagePaths.get(y)));
				int r;
	
				while ((r = bis.read()) != -1) zos.write(r);
				bis.close();
				zos.closeEntry();
			}
			// Closing finishes the zip, writing its central directory and flushing the file.
			zos.close();
			return 0;
		}
		// The folder dialog was cancelled, and nothing is written.
		return 1;
	}
}
