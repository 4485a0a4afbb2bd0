/*
 * Keeps two lists of short-lived drawables: textured elements that move, and text that fades. Both
 * advance once per draw() call, so lifetimes are counted in frames, not seconds. create()
 * allocates both lists and must run before any add or draw call; calling it again discards
 * everything pending.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;

public class ParticleManager {

	private class Element
	{
		float x, y;
		float vx, vy;
		float timeToLive;
		Texture t;

	}
	private class Text
	{
		BitmapFont font;
		int timeToLive;
		String text;
		public Text(String text, BitmapFont font, int timeToLive) {
			super();
			this.text = text;
			this.font = font;
			this.timeToLive = timeToLive;
		};
	}

	ArrayList<Element> elements;
	ArrayList<Text> texts;

	public ParticleManager()
	{
	}

	/**
	 * Each element is drawn, its lifetime is decremented, and it is either removed once below zero
	 * or moved by its per-frame velocity. An element added with lifetime 2 is drawn three times.
	 */
	public void draw(SpriteBatch batch)
	{
		Iterator<Element> iterator = elements.iterator();
		while(iterator.hasNext())
		{
			Element element = iterator.next();
			batch.draw(element.t, element.x, element.y);			
			element.timeToLive --;
			if (element.timeToLive < 0)
			{
				iterator.remove();
			}
			else
			{
				element.x+=element.vx;
				element.y+=element.vy;
			}

		}
		Iterator<Text> textIterator = texts.iterator();
		while(textIterator.hasNext())
		{
			Text text = textIterator.next();
			Color old = new Color( text.font.getColor());
			// Alpha is timeToLive/255. Text added with 255 fades from opaque to clear over 256
			// frames and is then removed. The old colour is copied first so the shared font gets
			// it back afterwards.
			text.font.setColor(1, 1, 1, text.timeToLive/255f);
			text.font.draw(batch, text.text, 250, 400);
			text.font.setColor(old);
			text.timeToLive --;
			if (text.timeToLive < 0) textIterator.remove();

		}
	}

	public void create() {
		elements = new ArrayList<ParticleManager.Element>();
		texts = new ArrayList<ParticleManager.Text>();
	}

	/**
	 * Velocity is left at zero, so these elements stay where they are placed until they expire.
	 */
	public void addTexture(Texture tex, Point where,int timeToExist) {
		Element e = new Element();
		e.x = where.x ;
		e.y = where.y;
		e.timeToLive = timeToExist;
		e.t = tex;
		elements.add(e);

	}
	public void addText(String what, BitmapFont font) {
		texts.add(new Text(what, font, 255));
	}
	/**
	 * For each point, adds 20 elements offset by up to 20 units. Each velocity component has a
	 * random sign and a size of 5 to 15 times veloc per frame. Lifetimes fall between 300 and 400
	 * frames, times ttl.
	 */
	private void start(ArrayList<Point> newOnes,Texture t,float veloc,float ttl) {
		for (Point piece: newOnes) {
			for (int i =0; i< 20; i++) {
				Element e= new Element();
				e.x = (float) (piece.x + Math.random()*20);
				e.y = (float) (piece.y + Math.random()*20);
				e.vx = (float)((Math.random()>0.5 ? -1: 1)*(Math.random()*20+10))/2*veloc;
				e.vy = (float)((Math.random()>0.5 ? -1: 1)*(Math.random()*20+10))/2*veloc;
				e.timeToLive = (float) (Math.random()*100+300)*ttl;
				e.t = t;
				elements.add( e);
			}
		}
	}
}
