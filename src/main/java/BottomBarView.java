/*
 * Draws a fixed 34-pixel-high strip. In cards mode it shows only two lines of text about the
 * player's card count and the next set value. Otherwise it draws a bar of colored segments sized
 * by each player's share of armies, owned countries or income, then a row of army tokens, then a
 * Mac grow box. setColors must run before the bar is drawn because it sizes the widths array, and
 * gotoPlayer rotates which color comes first. setFluxBox breaks an army count into 100/50/10/5/1
 * tokens with one selection flag each; getNumberSelectedArmies and paintComponent walk the same
 * greedy breakdown, so index n always means the same token.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

//**********************************************************************************************************
//**********************************************************************************************************
//**********************************************************************************************************
public class BottomBarView extends JPanel {
	/**
	 * Read from bounds right after setSize in the constructor, which forces 34 whatever height was
	 * passed in.
	 */
	private int bottomBarHeight;
	private Image shine;
	private boolean colorsAreSet;
	/**
	 * usableTurnBoxWidth is the pixel width all player segments share; currentPlayer is the index
	 * whose color is drawn first.
	 */
	private int usableTurnBoxWidth, currentPlayer;
	
	/**
	 * Static, so one mode is shared by every bar: 0 sizes by armies, 1 by countries owned, 2 by
	 * income, and any other value leaves every width at zero so no segment is drawn.
	 */
	private static int turnBoxMode;
	/**
	 * Per-player segment widths in pixels, recomputed on each paint; its length always equals
	 * colors.length.
	 */
	private float[] widths;
	private Color[] colors;
	
	private int fluxArmies;
	private Image oneDude, fiveDude, tenDude, fiftyDude, hundredDude;
	private boolean[] fluxSelected; // what boxes have been selected.
	private int dudeWidth = 32;
	
	private boolean cardsMode;
 	private int numCards, nextSetValue;
 	
	private GameController control;
	private static Image growbox;
	static {
		if(SS.isMacintosh) growbox = GraphicsTool.getImageFromJAR("growbox_black.gif");
	}
	private final static Font arial = new Font("Arial", Font.PLAIN, 12);
	
	public BottomBarView(int width, int height, GameController control) {
		setSize(width, height);
		setBackground(Color.black);
		
		this.control = control;
		bottomBarHeight = (int)bounds().getHeight();
		colorsAreSet = false;
		currentPlayer = 0;
		usableTurnBoxWidth = 300;
		turnBoxMode = Prefs.getInt("turnBoxMode",0); // set to use either numberArmies, numberOwned or income widths.
		cardsMode = false;
		nextSetValue = -1;
		fluxArmies = 0;
		
		oneDude = GraphicsTool.getImageFromJAR("token_1.png");
		fiveDude = GraphicsTool.getImageFromJAR("token_5.png");
		tenDude = GraphicsTool.getImageFromJAR("token_10.png");
		fiftyDude = GraphicsTool.getImageFromJAR("token_50.png");
		hundredDude = GraphicsTool.getImageFromJAR("token_100.png");
		shine = GraphicsTool.getImageFromJAR("shine.png");
	}
	//***************************************************************************************************	
	public void setColors(Color[] colors) {
		this.colors = colors;
		colorsAreSet = true;
		// The widths array is sized here, so the number of segments is fixed by the colors array
		// passed last.
		widths = new float[colors.length];
	}
	//***************************************************************************************************	
	public void gotoPlayer(int player) { 	// what player to start drawing the colorFrames from. (who ever's turn it is will draw first.
		currentPlayer = player;
		repaintColors();
	}
	//***************************************************************************************************	
	public void resetPlayer() {
		currentPlayer = 0;
		repaintColors();
	}
	//***************************************************************************************************	
	public void clearView() {
		colorsAreSet = false;
		fluxArmies = 0;
		currentPlayer = 0;
		cardsMode = false;
		
		// A full repaint, because leaving cards mode or dropping the tokens can change pixels
		// outside the turn-box strip that repaintColors covers.
		repaint(); // not repaintColors()
	}
	//***************************************************************************************************	
	public void setFluxBox(int i) {
		fluxArmies = i;
		// Greedy token count: 167 gives 1 hundred, 1 fifty (67/50), 1 ten (17/10), 1 five (7/5)
		// and 2 ones (167%5), so six flags in all.
		int numPictures = fluxArmies/100;
		numPictures += (fluxArmies%100)/50;
		numPictures += (fluxArmies%50)/10;
		numPictures += (fluxArmies%10)/5;
		numPictures +=  fluxArmies%5; // between 0 and 4 single tokens.
		if(numPictures < 0) System.out.println("Lux -> ERROR. setFluxBox("+i+")");
		// Every flag starts unselected whenever the army count changes.
		fluxSelected = new boolean[numPictures];
		for(int f=0; f<fluxSelected.length; f++) fluxSelected[f]=false;
		repaintColors();
	}
	//***************************************************************************************************	
	public int getFluxArmies() {
		return fluxArmies;
	}
	//***************************************************************************************************	
	public int getNumberSelectedArmies() {
		// Zero returns before fluxSelected is touched; a nonzero fluxArmies can only come from
		// setFluxBox, so the array exists by then.
		if(fluxArmies <= 0) return 0;
		int number=0;
		int toDraw = fluxArmies;
		
		// Replays the greedy breakdown to learn which denomination flag n stands for, summing only
		// selected ones: with 167 and flags 0 and 3 set, the result is 100 + 5 = 105.
		for(int n=0; n<fluxSelected.length; n++) {
			if(toDraw > 99) {
				if(fluxSelected[n]) number+=100;
				toDraw -= 100;
			} else if(toDraw > 49) {
				if(fluxSelected[n]) number+=50;
				toDraw -= 50;
					
			} else if(toDraw > 9) {
				if(fluxSelected[n]) number+=10;
				toDraw -= 10;

			} else if(toDraw > 4) {
				if(fluxSelected[n]) number+=5;
				toDraw -= 5;
			
			} else if(toDraw > 0) {
				if(fluxSelected[n]) number++;
				toDraw --;
			}
		}
		return number;
	}
	//***************************************************************************************************	
	public void showCards(int numCards, int nextSetValue) {
		cardsMode = true;
		this.numCards = numCards;
		this.nextSetValue = nextSetValue;
		repaint();
	}
	//***************************************************************************************************	
	public void hideCards() {
		cardsMode = false;
		repaint();
	}
	//***************************************************************************************************	
	public static void setTurnBoxMode(int newTurnBoxMode) {
		// Changes every bar at once, taking effect on each one's next paint.
		turnBoxMode= newTurnBoxMode;
	}
	//***************************************************************************************************	
	void kill() {
		control = null;
	}
	//***************************************************************************************************	
	public void paintComponent(Graphics badg) { 	
		super.paintComponent(badg);
		Graphics2D g = (Graphics2D)badg;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(arial);
		
		// Cards mode returns early, so neither the turn box nor the tokens are drawn.
		if(cardsMode) {
			String top;
			if(numCards==1) top = Translator.getString("Youhave1card");
			else top = Translator.getString("Youhave")+" "+numCards+" "+Translator.getString("cards")+".";
			g.setColor(Color.white);
			g.drawString(top, 7, 13);
			g.drawString(Translator.getString("Thenextcardsetisworth")+" "+nextSetValue+" "+Translator.getString("armies")+".", 7, 27);
			return;
		}
		if(colorsAreSet) { 
			calculateWidths();
			int x = 3;
			int boxInd;
			for(int i=0; i < widths.length; i++) {
				// Starts at currentPlayer and wraps around: with 4 players and currentPlayer 2 the
				// order is 2, 3, 0, 1.
				boxInd = (i+currentPlayer) % widths.length;
				// Players with near-zero width are skipped; the int cast on each segment can leave
				// the total a few pixels short of the box.
				if(widths[boxInd] > 0.001) {
					g.setColor(colors[boxInd]);
					g.fillRect(x,3, (int)widths[boxInd], bottomBarHeight-6);
					if(widths[boxInd] != 0) x += (int)widths[boxInd];
				}
			}
			// That truncation gap is filled with the color still set, the last drawn player's; x
			// still at 3 means nothing was drawn, so nothing is filled.
			if(x != 3 && x < usableTurnBoxWidth+3) {
				g.fillRect(x,3,usableTurnBoxWidth+3-x, bottomBarHeight-6); // should fill to end of the usableTurnBoxWidth.
			}
			// The shine overlay is stretched across the full box width on top of the segments.
			g.drawImage(shine, 3,1, usableTurnBoxWidth, bottomBarHeight-2, this);
		}
		
		if(fluxArmies != 0) { // if fluxArmies is 0, then we shouldn't draw anything. No dice's should be shown.
			int x = 0;
			int toDraw = fluxArmies;
			// Tokens start at x 0, one dudeWidth apart, each on a yellow background when selected
			// and half-transparent white otherwise.
			for(int n=0; n<fluxSelected.length; n++) {
				//SETTING BACKGROUND OF COIN
				if(fluxSelected[n]) g.setColor(Color.yellow);
				else g.setColor( GraphicsTool.transparent(Color.white, 0.5f));
				g.fillRect(x, 0, dudeWidth, bottomBarHeight);
				
				//DRAWING THE COINS
				if(toDraw > 99) {
					g.drawImage(hundredDude, x, 0, this);
					toDraw -= 100;
				} else if(toDraw > 49) {
					g.drawImage(fiftyDude, x, 0, this);
					toDraw -= 50;
						
				} else if(toDraw > 9) {
					g.drawImage(tenDude, x, 0, this);
					toDraw -= 10;

				} else if(toDraw > 4) {
					g.drawImage(fiveDude, x, 0, this);
					toDraw -= 5;
				
				} else if(toDraw > 0) {
					g.drawImage(oneDude, x, 1, this);
					toDraw --;
				}
				x += dudeWidth;
			}
		}
		// This check dereferences control, as calculateWidths does, so both need control still set
		// rather than cleared by kill.
		if(SS.isMacintosh && (control.netBoss == null || (control.netBoss != null && control.netBoss.activeSoloWindow()))) {
	    	g.drawImage(growbox, getWidth()-11, bottomBarHeight-11, this);
		}
	}
	//***************************************************************************************************	
	private void calculateWidths() {
		// All entries are zeroed first, so an unknown mode yields all-zero widths.
		for(int i=0; i < widths.length; i++) widths[i] = 0;
		
		int divideBy= 0; // how much total do we need to divide all the players by?
		
		if(turnBoxMode == 0) { // how many armies?
			for(int i=0; i < widths.length; i++) {
				widths[i] = control.stats.getArmies(i);	
				divideBy+= widths[i];
			}
		} else if(turnBoxMode == 1) { // how many owned?
			for(int i=0; i < widths.length; i++) {
				widths[i] = control.stats.getOwned(i);
				divideBy+= widths[i];
			}
		} else if(turnBoxMode == 2) { // how much income?
			for(int i=0; i < widths.length; i++) {
				widths[i] = control.stats.getIncome(i);
				divideBy+= widths[i];
			}
		}
		for(int i=0; i < widths.length; i++) {
			// Scales each raw stat to pixels: armies 10, 20 and 30 give divideBy 60 and widths 50,
			// 100 and 150 out of 300. Math.max keeps an all-zero total from dividing by zero, and
			// the widths then stay zero.
			widths[i] *= ((float)usableTurnBoxWidth)/Math.max(1,divideBy);
		}
	}
	//***************************************************************************************************	
	public void setSize(int width, int height) {
		// The height argument is ignored; the preferred and actual heights are always 34.
		setPreferredSize(new Dimension(width, 34));
		super.setSize(width, 34);
	}
	//***************************************************************************************************	
	public Dimension getMaximumSize() {
		Dimension parent = super.getMaximumSize();
		// Keeps the height at 34 in layouts that would stretch the component.
		return new Dimension((int)parent.getWidth(),34);
	}
	//***************************************************************************************************	
	public void repaintColors() {
		// The region spans the colored segments plus their 3-pixel margins, 305 pixels wide from
		// the left edge.
		repaint(0, 0, 0, usableTurnBoxWidth+5, 34); //repaint() calls paint parent, which erases everything and ruins repaint. implement a paintComponent() instead.
	}
}
//**********************************************************************************************************
//**********************************************************************************************************
//**********************************************************************************************************
