/*
 * Tracks how many armies the next turned-in card set is worth, following one of seven schedules
 * whose readable forms sit at the same indexes in sequences. The constructor and reset seed the
 * first value by calling incrementCardSetValue once from the -1 sentinel. getNextCardSetValue
 * reads the current value, and incrementCardSetValue advances it after each turn-in. copy
 * duplicates every field, so a copy continues the same schedule on its own.
 */
import java.io.Serializable;

//***************************************************************************************************              
//***************************************************************************************************              
//***************************************************************************************************              
public class CardSequence implements Serializable {                                     
	static final long serialVersionUID = -95003076774053141L;
	                                                        
	                                                   
	/**
	 * Display labels; entry i describes schedule i as produced by incrementCardSetValue.
	 */
	public static String[] sequences = {"5, 5, 5...","4, 5, 6...","4, 6, 8...", "4, 4, 6, 6, 6, 8, 8, 8, 8, 10...", "4, 6, 8, 10, 15, 20...", "5, 10, 15...", "4, 6, 8, 10, 15, 20, 25, 10, 10, 10..."};
	                                                        
	private int cardSequence; // what kind of sequence do we have?
	private int nextCardSetValue; // value of the next card set turned in.
	private boolean cardPeakReached; // only 10's left?                      
	/**
	 * Used only by schedule 3, where it counts turn-ins at the current value.
	 */
	private int incCounter; // when switching to branches of repeating numbers.
	                                                        
	                                                        
	public CardSequence(int seqNumber) {
		                                                    
		cardSequence = seqNumber; // seqNumber should be between 0 and 6, an index into sequences.
		reset();
	}                                                       
	//***************************************************************************************************              
	void reset() {                                          
		// -1 means no value yet, so each schedule picks its starting number in the increment that
		// follows.
		nextCardSetValue = -1;                                  
		incCounter = 0; // for making multiple branches of numbers.
		cardPeakReached = false;                                
		incrementCardSetValue();                                
	}                                                       
	//***************************************************************************************************              
	int getNextCardSetValue() {                             
		return nextCardSetValue;                                
	}                                                       
	//***************************************************************************************************              
	void incrementCardSetValue() { // runs after getNextCardSetValue() and assumes complete(player) == true. i.e., you just turned in a card. The new return value should represent the new next card value. i.e., the next one after that.
		// Schedule 0 is flat: 5 every time.
		if(cardSequence == 0) nextCardSetValue = 5;             
		else if (cardSequence == 1) {                           
			if(nextCardSetValue == -1) nextCardSetValue = 4;        
			else nextCardSetValue++;                                
		} else if (cardSequence == 2) {                         
			if(nextCardSetValue == -1) nextCardSetValue = 4;        
			else nextCardSetValue += 2;                             
		} else if (cardSequence == 3) {                         
			if(nextCardSetValue == -1) nextCardSetValue = 4;        
			                                                        
			// Schedule 3 holds each value for value/2 turn-ins. From 4, the counter reaches 2
			// after two turn-ins, so 4 == 2*2 and the value steps to 6. Then 6 holds for three
			// turn-ins until 6 == 3*2, giving 4, 4, 6, 6, 6, 8, 8, 8, 8, 10.
			if(nextCardSetValue == incCounter * 2) {                
				nextCardSetValue += 2;                  
				// The counter is reset to 0 here and raised to 1 by the increment at the end, so
				// the first turn-in at the new value is already counted.
				incCounter = 0;                         
			}                                                       
			                                                        
		} else if (cardSequence == 4) {                         
			if(nextCardSetValue == -1) nextCardSetValue = 4;        
			else if(nextCardSetValue < 10) nextCardSetValue += 2;   
			else nextCardSetValue += 5;                             
		} else if (cardSequence == 5) {                         
			if(nextCardSetValue == -1) nextCardSetValue = 5;        
			else nextCardSetValue += 5;                             
		} else if (cardSequence == 6) {                         
			// Schedule 6 runs 4, 6, 8, 10, 15, 20, 25; once a value above 24 is set, the peak flag
			// sticks and every later value is 10 until reset.
			if(cardPeakReached) nextCardSetValue = 10;              
			else if(nextCardSetValue == -1) nextCardSetValue = 4;   
			else if(nextCardSetValue < 10) nextCardSetValue += 2;   
			else nextCardSetValue += 5;                             
			if(nextCardSetValue > 24) cardPeakReached = true;       
		} else {                                                
			System.out.println("ERROR in CardSequence.incrementCardSetValue() -> no such cardSequence. using 5,5,5...     23111002");
			// Any index outside 0 to 6 behaves like schedule 0.
			nextCardSetValue = 5;                                   
		}                                                       
		                                                        
		incCounter++; // always increment this when a card has been turned in because CardSequence 3 needs to finish a side of the tree before we branch to different numbers.
	}                                                       
	//***************************************************************************************************              
	public CardSequence copy() {                            
		// The constructor already runs reset, so every field is then overwritten to match this
		// object's state exactly.
		CardSequence copy = new CardSequence(cardSequence);     
		copy.cardSequence = cardSequence;                       
		copy.nextCardSetValue = nextCardSetValue;               
		copy.cardPeakReached = cardPeakReached;                 
		copy.incCounter = incCounter;                           
		return copy;                                            
	}                                                       
	//***************************************************************************************************              
	//***************************************************************************************************              
	//***************************************************************************************************              
}
