import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {

	public static void setSheets(SpriteSheet sheets[]) {
		AnimatedSprite.sheets=sheets;
	}
	
	public static SpriteSheet[] getSheets() {
		return sheets;
	}
	
	public void drawFrame(Graphics g,int seqNum,short[] animState,int ox,int oy,boolean flip,short[] alternateFrames) {
		drawWithParts(g,seqNum,animState[0],ox,oy,flip,alternateFrames);
	}

	public void drawAndAdvance(Graphics g,int seqNum, short[] animState,int ox,int oy,boolean flip) {
		drawWithParts(g,seqNum,animState[0],ox,oy,flip,defaultFrames);
		advance((short)seqNum,animState);
	}
	
	public void drawWithParts(Graphics g,int seqNum,int frameIndex,int ox,int oy,boolean flip,short[] alternateFrames)
	{	
		if (alternateFrames==null) alternateFrames=defaultFrames;
		final int animIdx=seqNum;
		// set alternate frames for each part
		for (int partIdx=0; partIdx<partCount; partIdx++)
		{
			// high byte selects the alternate sheet (0 = base sheet), low byte is passed to the sheet
			int alternateSheet= alternateFrames[partIdx]>>8 &255;
			int altLimit=alternateFrames[partIdx] &255;
			// if alternate sheet number any non-zero sheet
			if (alternateSheet!=0) currentFrames[partIdx]=frameAlternates[partIdx][alternateSheet-1];
				else currentFrames[partIdx]=baseFrames[partIdx];		// use same frame as base bitmap
			// This changes the chosen sheet against its base sheet before drawing. currentFrames
			// stays set after the call, and findPart reads it during drawing.
			sheets[currentFrames[partIdx]].applyVariant(sheets[baseFrames[partIdx]],altLimit);
		}
		drawCells(g,animIdx,frameIndex,ox,oy,flip);
		
		
	}
	
	public void drawDefault(Graphics g,int seqNum,int frameIndex,int ox,int oy,boolean flip)
	{
		drawWithParts(g,seqNum,frameIndex,ox,oy,flip,defaultFrames);
	}
	
	public void drawCells(Graphics g,int seqNum,int frameIndex,int ox,int oy,boolean flip)
	{
		int cellListEntry=0;
		int x;
		int y;
		int rotscale;
		int tileIndex,sheetNum,frameNum;
		int m;
		SpriteSheet sheet;
	try{
		// Each frame entry is two shorts; the first keeps the cell index in bits 0..9 and the
		// duration in ticks in bits 10..14. frameIndex is the frame number within the
		// sequence, so it is doubled.
		cellListEntry= sequenceData[frameStarts[seqNum]+(frameIndex<<1)] >> 0 & 1023;		// mask 10 bits (0..9)
		for (int a=0; a<cellSizes[cellListEntry];a++)
		{
			m=cellStarts[cellListEntry]+a;		// object entry in object list
			// Draw entry layout: tile index in bits 18..27, x in bits 9..17, y in bits 0..8 and
			// the transform in bits 28..30. x and y are 9-bit signed values.
			tileIndex= drawEntries[m] >> 18 & 1023;
			x= drawEntries[m] >> 9 & 511;
			y= drawEntries[m] & 511;
			rotscale= (drawEntries[m] >> 28) & 7;
			// Sign-extends the 9-bit offset, so a raw 0x1FF becomes -1 and 0x100 becomes -256.
			if ((x & 256)!=0) x|=0xFFFFFE00;
			if ((y & 256)!=0) y|=0xFFFFFE00;
			// A tile packs the base sheet number in its high 16 bits and the frame within that
			// sheet in its low 16 bits.
			sheetNum= tileEntries[tileIndex] >> 16 & 65535;
			frameNum= tileEntries[tileIndex] & 65535;
			sheet = findPart(sheetNum);
			// Mirroring remaps each transform to its horizontally flipped counterpart. Values 6
			// and 7 pass through unchanged.
			if (flip)
			{
				switch (rotscale)
				{
					case 0: rotscale=4; break;
					case 1: rotscale=6; break;
					case 2: rotscale=5; break;
					case 3: rotscale=7; break;
					case 4: rotscale=0; break;
					case 5: rotscale=2; break;
	
				}
				// With transforms 6 and 7 the frame is drawn turned a quarter, so its on-screen
				// width is the frame height. The mirrored x is measured from the far edge: x=10
				// with width 16 becomes -26.
				if ((rotscale==6) || (rotscale==7)) x=-x-sheet.getFrameHeight(frameNum);
				else
					x=-x-sheet.getFrameWidth(frameNum);
			}	
			
			// 20 is Graphics.TOP|Graphics.LEFT (16|4), so x and y give the top-left corner.
			sheet.drawFrame(g,frameNum,x+ox,y+oy,20,rotscale);
		} 
	}catch (Exception e)
	{
		System.out.println(seqNum);
		System.out.println(frameStarts.length);
		System.out.println(sequenceData.length);
		e.printStackTrace();
	}
	}
	
	/**
	 * Maps a base sheet number to the sheet currently selected for that part. If no part has that
	 * base sheet, a ends at partCount and the lookup goes past the end of currentFrames.
	 */
	private SpriteSheet findPart(int sheetNum)
	{
		int a=0;
		while (partCount>a) 
		{ 
			if (baseFrames[a]==sheetNum) break;
			a++;
		}
		return sheets[currentFrames[a]];
	}
	
	/**
	 * Always returns a new copy, so callers may change it without altering the defaults. When
	 * defaultFrames is created here it is all zeros, meaning every part uses its base sheet.
	 */
	public short[] createState()
	{
		if (defaultFrames==null) defaultFrames=new short[partCount];
		short[] a=new short[partCount];
		System.arraycopy(defaultFrames,0,a,0,partCount);	
		return a;
	}
	
	/**
	 * flags 1 reads cornerTableA through the cell's first index byte, and flags 2 reads
	 * cornerTableB through the second. Each index selects 4 shorts, so an index of 3 starts at 12.
	 * Any other flags value gives null.
	 */
	public short[] getLogicRect(byte flags, int seqIdx,int frameIndex) {
		int cellListEntry= sequenceData[frameStarts[seqIdx]+(frameIndex<<1)] >> 0 & 1023;		// mask 10 bits (0..9)

		int start=0;
		switch (flags)
		{
			case 1: start=(cellTileIndices[cellListEntry<<1] &255)<<2;
			// scratchE and scratchB are static and shared, so the returned array is overwritten by
			// the next call with the same flags, on any instance.
			System.arraycopy(cornerTableA,start,scratchE,0,4);
			return scratchE;
			case 2: start=(cellTileIndices[(cellListEntry<<1)+1]&255)<<2;
			System.arraycopy(cornerTableB,start,scratchB,0,4);
			return scratchB;
		}
		return null;
	}

	public boolean isLastFrame(int seqIndex,int frameIndex)
	{
		return sequenceData[frameStarts[seqIndex]+(frameIndex<<1)+1]!=0;
	}

	/**
	 * The second short of a frame entry holds four 4-bit fields. getNibble0 reads bits 0..3, and
	 * getNibble1 to getNibble3 read the next nibbles up.
	 */
	public int getNibble0(int seqIndex,int frameIndex)
	{
		return sequenceData[frameStarts[seqIndex]+(frameIndex<<1)+1]&15;
	}

	public int getNibble1(int seqIndex,int frameIndex)
	{
		return (sequenceData[frameStarts[seqIndex]+(frameIndex<<1)+1]&240)>>4;
	}

	public int getNibble2(int seqIndex,int frameIndex)
	{
		return (sequenceData[frameStarts[seqIndex]+(frameIndex<<1)+1]&3840)>>8;
	}

	public int getNibble3(int seqIndex,int frameIndex)
	{
		return (sequenceData[frameStarts[seqIndex]+(frameIndex<<1)+1]&61440)>>12;
	}
	
	public int getFrameLength(int seqIndex)
	{
		return frameLengths[seqIndex];
	}
	
	public int getDuration(int seqIndex,int frameIndex)
	{
		return sequenceData[frameStarts[seqIndex]+(frameIndex<<1)] >> 10 & 31;
	}
	
	/**
	 * animState[0] is the frame within the sequence and animState[1] counts ticks within that
	 * frame. Once the tick count reaches the frame's duration it resets, and the frame wraps to 0
	 * after frameLengths[seqNum] frames.
	 */
	public void advance(short seqNum, short[] animState)
	{
		animState[1]++;
		// These prints only report out-of-range state; they do not stop the lookups below.
		if (1>=animState.length) System.out.print("123");
		if (seqNum>=frameStarts.length) System.out.print("345");
		if (0>=animState.length) System.out.print("768");
		if (frameStarts[seqNum]+(animState[0]<<1)>=sequenceData.length) System.out.print("123");
		if (animState[1]<(sequenceData[frameStarts[seqNum]+(animState[0]<<1)]>>10 &31)) return;
		animState[1]=0;
		animState[0]++;
		if (animState[0]<frameLengths[seqNum]) return;
		animState[0]=0;
	}
	
	private static SpriteSheet[] sheets;		// set externally
	public short partCount;
	private short[] baseFrames;					// base sheet per part
	private short[] currentFrames;				// sheet currently used per part
	private short[] defaultFrames;				// default alternate frames
	private short[][] frameOverrides;			// per-part list read from the stream
	private short[][] frameAlternates;			// alternate sheets per part
	
	private short tileCount;					// tiles of all spritesheets combined (part and frame)
	private int[] tileEntries;					// list of tiles combined (part and frame)
	private short cellCount;							// number of drawing cells
	private byte[] cellTileIndices;
	private byte[] cellSizes;
	private short[] cellStarts;
		private short drawCount;							// drawing entries
		private int[] drawEntries;
	public short frameCount;
		private byte[] frameKinds;
		public byte[] frameLengths;
	public short[] frameStarts; // starts of each sequence definition
	private short sequenceCount; // number of frame entries in sequenceData
	public short[] sequenceData;
	private short cornerCountA;
	private short cornerCountB;
	private short[] cornerTableA;
	private short[] cornerTableB;
	private short hitboxCount;
	private byte[] hitboxData;
	private static short[] scratchB=new short[4];
	private static short[] scratchE=new short[4];

	/**
	 * Fields are read in exactly the order the stream stores them, so reordering any block breaks
	 * every read that follows.
	 */
	public static AnimatedSprite load(DataInputStream dataStream) throws Exception {
		AnimatedSprite object= new AnimatedSprite();

	// load parts alternates
		object.partCount=dataStream.readShort();
		object.baseFrames=new short[object.partCount];
		object.currentFrames=new short[object.partCount];
		object.frameOverrides=new short[object.partCount][];
		object.frameAlternates=new short[object.partCount][];
		for (int a=0; a<object.partCount; a++)
		{
			object.baseFrames[a]=dataStream.readShort();
			object.currentFrames[a]=object.baseFrames[a];
		}
		
		for (int a=0; a<object.partCount; a++)
		{
			short numOverrides=dataStream.readShort();
			object.frameOverrides[a]=new short[numOverrides]; 
			for (int b=0; b<numOverrides;b++)
			{
				object.frameOverrides[a][b]=dataStream.readShort();
			}
		}
		// load alternate sheets for each part, for variable number of alternates

		for (int a=0; a<object.partCount; a++)
		{
			byte numAlternates=dataStream.readByte();
			object.frameAlternates[a]=new short[numAlternates]; 
			for (int b=0; b<numAlternates;b++)
			{
				object.frameAlternates[a][b]=dataStream.readShort();
			}
		}
	// tiles
	 	object.tileCount=dataStream.readShort();
		object.tileEntries=new int[object.tileCount];
		for (int a=0; a<object.tileCount; a++)
		{
			object.tileEntries[a]=dataStream.readInt();
		}
	// cells
		object.cellCount=dataStream.readShort();
		object.cellTileIndices=new byte[object.cellCount<<1];		// per cell: index into cornerTableA, index into cornerTableB
		dataStream.readFully(object.cellTileIndices);
		object.cellSizes=new byte[object.cellCount];				// number of draw entries
		dataStream.readFully(object.cellSizes);
		// One extra entry, so cellStarts[i+1] can mark where cell i ends. frameStarts below has
		// the same layout.
		object.cellStarts=new short[object.cellCount+1];				// first draw entry of each cell
		for (int a=0; a<object.cellStarts.length; a++)
		{
			object.cellStarts[a]=dataStream.readShort();
		}
		object.drawCount=dataStream.readShort();
		object.drawEntries=new int[object.drawCount];
		for (int a=0; a<object.drawCount; a++)
		{
			object.drawEntries[a]=dataStream.readInt();
		}
	// sequences
		object.frameCount=dataStream.readShort();
		object.frameKinds=new byte[object.frameCount];
		dataStream.readFully(object.frameKinds);
		object.frameLengths=new byte[object.frameCount];			// in frames
		dataStream.readFully(object.frameLengths);
		object.frameStarts=new short[object.frameCount+1];
		for (int a=0; a<object.frameStarts.length; a++)
		{
			object.frameStarts[a]=dataStream.readShort();
		}
	// main animation tables
		object.sequenceCount=dataStream.readShort();
		object.sequenceData=new short[object.sequenceCount<<1];			// two shorts per frame: cell index and duration, then flag nibbles
		for (int a=0; a<object.sequenceData.length; a++)
		{
			object.sequenceData[a]=dataStream.readShort();
		}
		object.cornerCountA=dataStream.readShort();
		object.cornerCountB=dataStream.readShort();
		object.cornerTableA=new short[object.cornerCountA<<2];						// 4 shorts per entry
		object.cornerTableB=new short[object.cornerCountB<<2];
		for (int a=0; a<object.cornerTableA.length; a++)
			object.cornerTableA[a]=dataStream.readShort();
		for (int a=0; a<object.cornerTableB.length; a++)
			object.cornerTableB[a]=dataStream.readShort();
		object.hitboxCount=dataStream.readShort();				// number of 5-byte entries
		object.hitboxData= new byte[object.hitboxCount*5];
		dataStream.readFully(object.hitboxData);
		// Makes sure defaultFrames exists before any draw call relies on it.
		object.createState();
		return object;
	}

	/**
	 * Sets one bit per sheet this animation uses, 64 sheets to a long. Sheet 70 sets bit 6 of
	 * flags[1]. The array must be long enough for the highest sheet number.
	 */
	public void markUsed(long flags[])
	{
		for (int a=0; a<baseFrames.length; a++)
		{
			flags[baseFrames[a]/64] |= ((long)1)<<(baseFrames[a]%64);
			for (int b=0; b<frameAlternates[a].length; b++)
			{
				flags[frameAlternates[a][b]/64] |= ((long)1)<<(frameAlternates[a][b]%64);
			}
		}
	}
	
	/**
	 * Drops the drawing and sequence tables. Later draw or timing calls hit null arrays;
	 * drawCells catches this and prints it, but the other methods throw.
	 */
	public void release()
	{
		tileEntries=null;
		cellTileIndices=null;
		cellSizes=null;
		drawEntries=null;
		frameKinds=null;
		frameLengths=null;
		sequenceData=null;
		cornerTableA=null;  
		cornerTableB=null;  
		hitboxData=null;
	}

	/**
	 * Draws one cell directly by its cell index, without a sequence lookup. Part sheets stay as
	 * the last drawWithParts call left them.
	 */
	public void drawCells(Graphics g,int animIndex,int ox,int oy,boolean flip)
	{
		int cellListEntry;
		int m;
		int x;
		int y;
		int rotscale;
		int tileIndex,sheetNum,frameNum;
		cellListEntry=animIndex;
		SpriteSheet sheet;
		for (int a=0; a<cellSizes[cellListEntry];a++)
		{
			m=cellStarts[cellListEntry]+a;		// object entry in object list
			tileIndex= drawEntries[m] >> 18 & 1023;
			x= drawEntries[m] >> 9 & 511;
			y= drawEntries[m] & 511;
			rotscale= (drawEntries[m] >> 28) & 7;
			if ((x & 256)!=0) x|=0xFFFFFE00;
			if ((y & 256)!=0) y|=0xFFFFFE00;
			sheetNum= tileEntries[tileIndex] >> 16 & 65535;
			frameNum= tileEntries[tileIndex] & 65535;
			sheet = findPart(sheetNum);
			if (flip)
			{
				switch (rotscale)
				{
					case 0: rotscale=4; break;
					case 1: rotscale=6; break;
					case 2: rotscale=5; break;
					case 3: rotscale=7; break;
					case 4: rotscale=0; break;
					case 5: rotscale=2; break;
	
				}
				if ((rotscale==6) || (rotscale==7)) x=-x-sheet.getFrameHeight(frameNum);
				else
					x=-x-sheet.getFrameWidth(frameNum);
			}
		 sheet.drawFrame(g,frameNum,x+ox,y+oy,20,rotscale);
		}
	}
}
