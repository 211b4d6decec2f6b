//********************************************************************************************
public class ClusterPickDefensable extends Cluster {
	public String name() {return "ClusterPickDefensable";}
	public String description() {return "ClusterPickDefensable never made it out testing. I can't remember the exact details.";}
	//***************************************************************************************************
  	public int pickCountry() {
  		
  		// A new goal continent, chosen by setGoalToLeastBordersCont, is picked when none is set
  		// (-1) or when the helper returns false for owner -1 in the current goal continent.
  		if(goalCont == -1 || !BoardHelper.playerOwnsContinentCountry(-1, goalCont, countries)) setGoalToLeastBordersCont();
  		
 		// The country is always picked from inside goalCont.
 		return pickCountryInContinent(goalCont);
 	}
 	//***************************************************************************************************
 	public String youWon() {
		// There is only one entry, so the random pick always returns this name.
		String[] answers = {"ClusterPickDefensable"};
		return answers[ rand.nextInt(answers.length)];
	}
}
//********************************************************************************************
