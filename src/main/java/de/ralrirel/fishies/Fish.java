/*
 * Holds one fish's saved stats together with the state used to draw it. loadAll opens the "fish"
 * record store, keeps it in the static store field for save, delete and closeStore, and turns each
 * record into a Fish that goes into Main.fishes. readFrom and writeTo must use the same field
 * order. tintImage recolours the stage's base image into imgBuffer from the fish's colours, weight
 * and health. paint then draws one body frame chosen by velocityX, plus an eye row from the shared
 * eye images.
 */
package de.ralrirel.fishies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Fish {
	public static RecordStore store = null;
	
	/**
	 * Must run before save, delete or closeStore, since they use store. An exception stops the
	 * loading of the remaining records.
	 */
	public static void loadAll() {
		try {
			store = RecordStore.openRecordStore("fish",true);
			RecordEnumeration en = store.enumerateRecords(null,null,false);
			while(en.hasNextElement()) {
				int rId = en.nextRecordId();
				byte[] rec = store.getRecord(rId);
				DataInputStream din = new DataInputStream(new ByteArrayInputStream(rec));
				Fish f = new Fish();
				f.readFrom(din);
				// Keeping the record id makes a later save() overwrite this record instead of
				// adding a new one.
				f.recordId = rId;
				f.tintImage();
				Main.fishes.addElement(f);
			}
			en.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * eyeImages is indexed by the same body frame index (0 to 2) that paint() derives from
	 * velocityX.
	 */
	public static Image eyeImages[] = new Image[3],foregroundImage;
	static {
		try {
			for(int i = 0;i < 3;i++) {
				eyeImages[i] = Image.createImage("/eyes"+i+".png");
			}
			foregroundImage = Image.createImage("/foreg_f.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set outside the try, so the stage names exist even if loading an image fails.
		stageNames = new String[] { "Baby","Child","Teen","Adult" };
	}
	
	/**
	 * 0 means not yet stored; save() then adds a record and keeps the id it returns.
	 */
	public int recordId = 0;
	
	public int weight = 32;
	public int stage;
	public String name;
	public int health = 256;
	public long feedTime,birthTime;
	public int[] colors = new int[3];
	
	
	public int posX,posY;
	// horizontal speed in px per 1024 ms; selects the body image in paint(): above 4, -4 to 4,
	// below -4
	public int velocityX = 0;
	
	public int velocityY=0;
	public int imgHeight,imgWidth;
	public int[] imgBuffer = null;
	public long lastXTime, lastYTime;
	
	public static String[] stageNames;
	
	
	public Fish() {
		colors[0] = 0xff0000;
		colors[1] = 0x00ff00;
		colors[2] = 0x0000ff;
	}
	
	/**
	 * The field order must match writeTo exactly, or later fields read the wrong bytes.
	 */
	public void readFrom(DataInputStream d) {
		try {
			name = d.readUTF();
			weight = d.readInt();
			stage = d.readInt();
			feedTime = d.readLong();
			health = d.readInt();
			for(int i = 0;i < 3;i++) {
				colors[i] = d.readInt();
			}
			birthTime = d.readLong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void writeTo(DataOutputStream d) {
		try {
			d.writeUTF(name);
			d.writeInt(weight);
			d.writeInt(stage);
			d.writeLong(feedTime);
			d.writeInt(health);
			for(int i = 0;i < 3;i++) {
				d.writeInt(colors[i]);
			}
			d.writeLong(birthTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// remove this fish from the list and delete it from the record store
	public void delete() {
		Main.fishes.removeElement(this);
		try{
			store.deleteRecord(recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// save this fish to the record store
	public void save() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(new DataOutputStream(out));
		byte[] rec = out.toByteArray();
		try {
			// Example: a fish from loadAll has a non-zero id and is overwritten; a newly named
			// fish gets its id here.
			if(recordId != 0) {
				store.setRecord(recordId, rec, 0, out.size());
			} else {
				recordId = store.addRecord(rec,0,out.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// returns a multi-line string with detailed information about the fish
	public String describe() {
		StringBuffer t = new StringBuffer();
		t.append("Name: ").append(name).append("\n");
		t.append("Age: ");
		// Example: 90 minutes (5,400,000 ms) is not under one hour but is under one day, so it
		// prints "1 hours".
		long age =  (System.currentTimeMillis() - birthTime);
		if(age < 3600*1000l)
			t.append((age / (60*1000l) )).append(" minutes\n");
		else if(age < 3600*1000l*24)
			t.append((age / (60*60*1000l) )).append(" hours\n");
		else
			t.append((age / (60 *60 *1000*24l) )).append(" days\n");
		// stageNames[stage] requires stage 0 to 3. Normal range example: stage 2 gives 64g to 95g,
		// and stage 0 gives max(10,0) = 10g to 31g.
		t.append( 				
						"Development: " + stageNames[stage] + '\n'
						+"Weight: " + weight + "g"
						+ " (normal range: " + Math.max(10,stage*32) 
						+ "g - " + (((stage+1)*32)-1) + "g)\n"
						+ "Health: " + health*100/256 + "%\n"
						+ "Current Price: $"
						+ getPrice()
						+ " (press # to sell)"
		);
		return t.toString();
	}
	
	public int getPrice() {
		// Example: weight 32 and health 256 give 100*32*256/128/256 = 25; since 25 > 7, add
		// (25-7)/2 = 9 for a price of 34.
		int p = 100*weight*health/128/256;
		if(p > 7) p += (p-7)/2;
		return p;
	}
	
	public void tintImage() {
		try {
			Image baseImage = Image.createImage("/nf"+stage+".png");
			imgBuffer = null;
			// The pixels go in row by row, with a stride of imgWidth; paint() relies on this
			// layout.
			imgBuffer = new int[baseImage.getHeight()*baseImage.getWidth()];
			imgHeight = baseImage.getHeight();
			imgWidth = baseImage.getWidth();
			baseImage.getRGB(imgBuffer,0,baseImage.getWidth(),0,0,baseImage.getWidth(),baseImage.getHeight());
			baseImage = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int p[] = new int[3],pt[] = new int[3];
		
		// weight 0/32/64/.. -> (0..32) / 4
		// stage  0   1   2 -> (0..8) / 4
		int cf = Math.min(Math.max(0, weight-(stage-1)*32),32)/4;
		// Stage 0 uses weight-2 clamped to 0 to 8 instead; for example, weight 6 gives 4.
		if(stage == 0)
			cf = Math.min(8,Math.max(0, weight-2));

		// Health      128..256 -> (0..8)
		int sat = 8 - (cf*(Math.max(0, health-128)/16))/8;
		
		final int colorParts[][] = new int[3][];
		for(int fi = 0;fi < colorParts.length;fi++) {
			colorParts[fi] = new int[3];
			colorParts[fi][0] = colors[fi] >> 16;
			colorParts[fi][1] = (colors[fi] >> 8) & 0xFF;
			colorParts[fi][2] = colors[fi] & 0xFF;
		}
		
		for(int i = 0; i < imgBuffer.length ;i++) {
			p[0] = (imgBuffer[i] >> 16) & 0xFF;
			p[1] = (imgBuffer[i] >> 8) & 0xFF;
			p[2] = imgBuffer[i] & 0xFF;
			
			// Pixels with a large gap between channels are treated as colourable areas; all other
			// pixels become grey.
			if(Math.abs(p[0]-p[1]) >= 120 || Math.abs(p[1]-p[2]) >= 120) {
				// tint with the custom color of the first channel (R,G,B) that is set
				for(int i2 = 0;i2 < p.length;i2++) {
					if(p[i2] != 0) {
						// Scales the custom colour for this channel by the pixel's intensity.
						// Example: a red 255 pixel with colors[0] = 0xff0000 gives (255,0,0).
						pt[0] = colorParts[i2][0] * p[i2] / 255;
						pt[1] = colorParts[i2][1] * p[i2] / 255;
						pt[2] = colorParts[i2][2] * p[i2] / 255;
						
						// sat 0: use custom color
						// higher values fade toward gray
						pt[0] = (pt[0]*(10-sat) + 192*sat) / 10;
						pt[1] = (pt[1]*(10-sat) + 192*sat) / 10;
						pt[2] = (pt[2]*(10-sat) + 192*sat) / 10;
						
						// Clears only the RGB bits, so the pixel's alpha byte is kept for the
						// transparent drawRGB in paint().
						imgBuffer[i] &= ~0xFFFFFF;
						imgBuffer[i] |= pt[0] << 16;
						imgBuffer[i] |= pt[1] << 8;
						imgBuffer[i] |= pt[2];
						break;
					}
				}
			} else {
				// convert to gray
				p[0] = (p[0] + p[1] + p[2])/3;
				imgBuffer[i] &= ~0xFFFFFF;
				imgBuffer[i] |= p[0]  | p[0] << 8 | p[0] << 16;
			}
		}
	}
	
	/**
	 * Indexed by stage, then by the body frame that paint() picks from velocityX. Gives each body
	 * frame's source column and width within the image strip.
	 */
	public static final int[][] bodySrcX = {{0,46,85},{0,54,88},{0,70,109},{0,79,116}};
	/**
	 * Same indexing as bodySrcX: the width of each body frame.
	 */
	public static final int[][] bodyWidths = {{41,34,41},{51,31,51},{66,35,66},{75,33,75}};
	
	/**
	 * Eye position relative to the frame's top-left corner, indexed like bodySrcX.
	 */
	public static final int[][] eyeOffsetX = {{6,6,26},{5,5,37},{9,7,48},{12,6,54}};
	public static final int[][] eyeOffsetY = {{15,16,14},{20,18,19},{22,23,22},{20,23,19}};

	
	// row of the eye image to draw
	public int eyeShift = 0;
	// when set, the eye is drawn from row 3
	public long lastFedTime = 0;

	public synchronized void paint(Graphics g) {
		// Builds the tinted buffer on first paint if loadAll did not already build it.
		if(imgBuffer == null) tintImage();
		
		// Example: velocityX 10 gives frame 2, 0 gives frame 1, and -10 gives frame 0.
		int typeIdx = 0;
		if(velocityX > 4) typeIdx = 2;
		else if(velocityX >= -4) typeIdx = 1;
		
		g.setClip(posX,posY,bodyWidths[stage][typeIdx],imgHeight);
		// The offset bodySrcX with scan length imgWidth starts each row at that frame's column, so
		// only that frame's slice of the strip is copied.
		g.drawRGB(imgBuffer,bodySrcX[stage][typeIdx],imgWidth,posX,posY,bodyWidths[stage][typeIdx],imgHeight,true);
		// eye

		int x = posX + eyeOffsetX[stage][typeIdx];
		int y = posY + eyeOffsetY[stage][typeIdx];
		
		// Each eye image holds stacked rows 11 px high. The clip shows one row, and moving the
		// image up by row*11 picks which row appears.
		g.setClip(x,y,eyeImages[typeIdx].getWidth(),11);
		if(lastFedTime != 0) {
			g.drawImage(eyeImages[typeIdx],x,y - (3*11),Graphics.TOP|Graphics.LEFT);
		} else {
			g.drawImage(eyeImages[typeIdx],x,y - (eyeShift * 11),Graphics.TOP|Graphics.LEFT);
		}		
	}
}
