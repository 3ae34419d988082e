/*
 * Shows one BufferedImage in a Swing panel, drawn at the top-left corner, with the preferred size
 * set to the image's width and height whenever a non-null image is given.
 */
package org.jpedal.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

//a simple Image Panel
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 374309336118780349L;
	BufferedImage image;
	
	// specify the size of the panel
	public ImagePanel(BufferedImage newimage){
		// A null image leaves the field null and the default preferred size in place.
		if(newimage!=null){
			image=newimage;
			setPreferredSize(new Dimension (image.getWidth(), image.getHeight()));
		}
	  }

	@Override
	public final void paintComponent(Graphics g){

		super.paintComponent(g);
		((Graphics2D)g).drawImage(image, 0,0,this);	//draw the image
	  }
	
	public BufferedImage getImage() {
		return image;
	}
	
	public void setImage(BufferedImage newimage){
		if(newimage!=null){
			image=newimage;

			setPreferredSize(new Dimension (image.getWidth(), image.getHeight()));
			repaint();
		}
	}
	}
