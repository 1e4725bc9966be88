/*
 * Drives the menus and the screens between matches as one integer state machine. handleKey moves
 * between states on key presses, update runs timers, saves and background play each frame, and
 * paint draws whatever the current state shows. States below 100 encode a menu position as
 * group*10 plus item+1; states from 101 up are single screens: help, credits, team choice,
 * results, the playoff bracket and high-score tables. A playoff is an eight-team knockout kept in
 * teamIndices and matchScores: the player's own match goes through HockeyGame and the rest are
 * simulated. High scores live in two RMS slots, and names are typed with a static multi-tap
 * buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import pack.ActionHockey;

/**
 * Per-screen data (bracket, loaded score table, images) lives in instance fields, while the menu
 * state, layout metrics, option values and the text-entry buffer are static.
 */
public class MenuScreen {
	/**
	 * Set to true at the end of every menu paint and never cleared in this class.
	 */
	public static boolean redrawn = false;
	/**
	 * Layout metrics used by paint: rows start at listTop and are lineHeight apart, and a listTop
	 * of 3 or less hides every screen title.
	 */
	public static int lineHeight;
	public static int listTop;
	public static int selectionHeight;
	public static int lastAction;
	public static int textHeight;
	public static int maxLabelWidth;
	
	/**
	 * Kept in 0..9 by the clamps in handleKey and passed to the sound player on each change.
	 */
	public static int volumeLevel = 3;
	public static boolean soundOn = true;
	/**
	 * Record store names for the single-match (0) and playoff (1) tables; each has a companion
	 * index store named with an added "h".
	 */
	private static final String[] saveSlotNames = {"single","playoff"};
	/**
	 * Parallel to highScores and reloaded from storage before each table is shown or edited.
	 */
	private String[] highScoreNames;
	private int[] highScores;
	/**
	 * Row of the entry just inserted by insertScore, or -1 when the score did not qualify.
	 */
	private int entryIndex = 0;
	private int creditsPage = 0;
	/**
	 * A value below 100 is group*10 + item + 1, so 23 is item 2 of group 2. Values of 101 and up
	 * each name one full screen.
	 */
	public static int state = 1;
	/**
	 * Counts update calls; every 8th frame steps the figure animation and frameCounter%10 blinks
	 * the name cursor.
	 */
	private int frameCounter = 0;
	private SpriteSet sprite;
	private Image image;
	
	/**
	 * Frame index for the team-select figure, stepped by update in a cycle that tickStep controls.
	 */
	private int tickCounter = 0;
	private int tickStep = 0;
	/**
	 * handleKey ignores every key while this is 0 or still in the future.
	 */
	public static long deadline = 0;
	/**
	 * Set by the result screen in state 123 when the player did not win, so the next bracket
	 * screen simulates the player's match instead of starting it.
	 */
	private boolean roundOver = false;
	/**
	 * Index in this table is what handleTextKey acts on: 0-9 are digit keys, 10-11 confirm the
	 * name and 12-13 delete.
	 */
	private static final int[] keyCodes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', -6, -5, -7, -8};
	/**
	 * Reset to 0 by each key press and raised by one per update up to 7; the selected menu row's
	 * colours grow from black to full as it rises.
	 */
	private int fadeStep = 0;
	private int spare = 0;
	/**
	 * menuLabels[g] holds the item labels of menu group g; group 0 is the top level and also gives
	 * each submenu its title.
	 */
	public static String[][] menuLabels;
	public static String[][] helpLines;
	/**
	 * Index 0 and 1 are the on/off suffixes for the sound option, 2 the top-level title, and 3 and
	 * 4 the hints shown under a table awaiting a name.
	 */
	public static String[] infoStrings;
	public static String[][] creditLines = {{"Copyright","(c) 2004 Acme Games","All rights","reserved!"},
											{"For support","issues please","contact","info@publisher.example"},
											{"Developed by:","Studio Example","Published by:","Acme Games"},
											{"Concept:","Alan Porter","Grafics:","Rafael Moss"},
											{"Programming:","Mark Stone","Simon Porter","AI:","Victor Ellis"}};
	public static String[] resultLabels;
	public static String[] roundLabels;
	public static String[] titleLabels;
	public static String[] teamNames;
	public static String[] statLabels;
	/**
	 * One base name per team index, loaded as "/" + name + ".png" on the team-select screens.
	 */
	public static String[] imageNames = { "fl", "fda", "fo", "fj", "fsw", "ffi", "fka", "fu",
								   		  "fd", "ff", "fsl", "fk", "fr", "fa", "ft", "fs" };
	
	/**
	 * Three colours per team, in the same order as imageNames, passed to the figure's setColors on
	 * team select.
	 */
	public static final byte[][] uniformColors = { { SpriteSet.RED, SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY },
								   			   { SpriteSet.LIGHT_GRAY, SpriteSet.LIGHT_GRAY, SpriteSet.LIGHT_GRAY },
								   			   { SpriteSet.LIGHT_GRAY, SpriteSet.DARK_GRAY, SpriteSet.LIGHT_GRAY },
								   			   { SpriteSet.RED, SpriteSet.LIGHT_GRAY, SpriteSet.LIGHT_GRAY },
								   			   { SpriteSet.RED, SpriteSet.LIGHT_GRAY, SpriteSet.LIGHT_GRAY },
								   			   { SpriteSet.BLUE, SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY },
								   			   { SpriteSet.BLUE, SpriteSet.YELLOW, SpriteSet.LIGHT_BLUE },
								   			   { SpriteSet.BLUE, SpriteSet.LIGHT_BLUE, SpriteSet.YELLOW },
								   			   { SpriteSet.RED, SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY },
								   			   { SpriteSet.DARK_GRAY, SpriteSet.BLUE, SpriteSet.LIGHT_BLUE },
								               { SpriteSet.BLUE, SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY },
											   { SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY },
											   { SpriteSet.LIGHT_GRAY, SpriteSet.BLUE, SpriteSet.LIGHT_GRAY },
											   { SpriteSet.DARK_GRAY, SpriteSet.DARK_GRAY, SpriteSet.LIGHT_BLUE },
											   { SpriteSet.BLUE, SpriteSet.LIGHT_GRAY, SpriteSet.LIGHT_GRAY },
											   { SpriteSet.BLUE, SpriteSet.LIGHT_BLUE, SpriteSet.YELLOW } };
	
	/**
	 * Playoff round 1 to 3; round r has 8 >> r matches, so 4, 2 and then 1.
	 */
	public static int round = 0;
	/**
	 * Bracket slots: the teams at 2i and 2i+1 meet in match i, and after each round the winners
	 * are packed into the front slots.
	 */
	public int[] teamIndices = new int[8];
	/**
	 * Goals for the team in the same slot of teamIndices.
	 */
	public int[] matchScores = new int[8];
	/**
	 * Playoff points summed over the player's won matches and offered to the playoff high-score
	 * table at the end.
	 */
	public int totalScore = 0;
	/**
	 * 0 draw, 1 player won, 2 player lost; it indexes resultLabels.
	 */
	public int resultCode = 0;
	
	public static int playerSelection = 10;
	public static int opponentSelection = 9;
	
	/**
	 * Tells the team-select painter to reload the team image and recolour the figure, so the
	 * reload is done only once per selection change.
	 */
	private boolean repaintNeeded = false;
	private HockeyGame game;
	/**
	 * Letters cycled by repeated presses of digit key i; the last character of each entry is the
	 * digit itself.
	 */
	private static final String[] keyLetters = {" 0",".,?!'1","abc2\u00e4","def3","ghi4","jkl5","mno6\u00f6","pqrs7","tuv8\u00fc","wxyz9"};
		
	/**
	 * Position in keyLetters[lastKeyIndex] of the letter still shown but not committed, or -1 when
	 * none is pending.
	 */
	private static int letterIndex;
	private static int lastKeyIndex;
	private static int maxLength;
	private static String typedText;
	/**
	 * Time of the last letter key press; commitPendingLetter and handleTextKey measure the
	 * one-second multi-tap window from it.
	 */
	private static long lastKeyTime;
	private static boolean textEntryActive = false;
	private static boolean textDone = false;
	
	public MenuScreen(HockeyGame game) {
		this.game = game;
	}
		
	/**
	 * Callers set state to 51 or 61 first, the pause-menu state of a single match or a playoff.
	 * The figure and image are dropped before the match allocates its own resources.
	 */
	private void beginMatch () {
		HockeyGame.computerControl = false;
		releaseSprite();
		game.startMatch();
		GameCanvas.gameState = 2;
	}
	
	/**
	 * Returns from the pause menu to play without restarting the match.
	 */
	private void resumeMatch () {
		GameCanvas.gameState = 2;
		releaseSprite();
	}
	
	/**
	 * Keys fall into five groups: select, right, left, down, up. Each state handles only the
	 * groups it needs, and any other key does nothing. While a name is being typed, keys go to
	 * handleTextKey first.
	 */
	public void handleKey (int key) {
		if ((System.currentTimeMillis() < deadline) || (deadline == 0)) return;

		// handleTextKey returns true only on a confirm key, so until then keys fall through to the
		// menu switch below, where states 115 and 127 have no cases.
		if(((state == 115)||(state == 127)) && isTextEntryActive() == true) {
			if(handleTextKey(key) == true) {
				highScoreNames[entryIndex] = capitalizeName(getTypedText());
				clearTypedText();
				
				// An empty name drops the entry: reloading the stored table discards the blank row
				// insertScore added, and the flow skips past the save.
				if(highScoreNames[entryIndex].length() == 0) {
					if(state == 115) {
						highScores = loadScores(0);
						highScoreNames = loadNames(0);
						state = 118;
					} else {
						highScores = loadScores(1);
						highScoreNames = loadNames(1);
						state = 130;
					}
				} else {
					// 115 goes to 116 and 127 to 128: paint shows the loading screen there and
					// moves on, and the following update saves the table.
					state = state + 1;
				}
				return;
			}
		}
		
		// Example: state 62 gives group 6, which becomes group 5 with sub set, so the playoff
		// pause menu reuses the labels of the single-match pause menu.
		int group = state/10;
		int sub = 0;
		int item = -1 + state%10;
		if(group == 6) {
			sub = 1;
			group = 5;
		}
		
		fadeStep = 0;
		switch (key) {
		// Select keys; each selection plays sound 3 before acting on the state.
		case -6:
		case -5:
		case '5':
			GameCanvas.sound.play(3);
			switch (state) {
			
			case 1:
			case 2:
			case 3:
			case 4:
				// Opens the first item of the chosen submenu, for example 3 becomes 31.
				state = state * 10 + 1;
				break;
			case 5: //Credits
				state = 101;
				break;
			case 6: //Quit
				ActionHockey.quit();
				break;
			case 11: //Single match - team selection
				repaintNeeded = true;
				state = 111;
				break;
			case 12: //Playoff - team selection
				repaintNeeded = true;
				state = 121;
				break;
			case 13:
				state = 131;
				break;
			case 14: //Back to the top-level menu
				state = 1;
				break;
			case 21: //Volume
				volumeLevel = (volumeLevel == 9) ? volumeLevel : volumeLevel + 1;
				GameCanvas.sound.setVolume(volumeLevel);
				break;
			case 22://Sound
				soundOn = !soundOn;
				GameCanvas.sound.setSoundEnabled(soundOn);
				break;
			case 23:  //Back to the top-level menu
				state = 2;
				break;
			case 31:
			case 32:
			case 33:
				// Help items 31 to 33 map to the help pages 102 to 104; the back case below
				// reverses this with -71.
				state = state + 71;
				break;
			case 34: //Back to the top-level menu
				state = 3;
				break;
			case 41: //Single match high scores
				highScoreNames = loadNames(0);
				highScores = loadScores(0);
				state = 105;
				break;
			case 42: //Playoff high scores
				highScoreNames = loadNames(1);
				highScores = loadScores(1);
				state = 106;
				break;
			case 43: //Back to the top-level menu
				state = 4;
				break;
			case 51:
				resumeMatch();
				break;
			case 52:  //New match
				HockeyGame.computerControl = true;
				HockeyGame.resetKickoff();
				state = 11;
				break;
			case 61:
				resumeMatch();
				break;
			case 62:  //Playoff - new match
				HockeyGame.computerControl = true;
				HockeyGame.resetKickoff();
				state = 12;
				break;
			case 101: //Credits - back to the menu
				state = 5;
				break;
			case 102:
			case 103:
			case 104:
				state = state - 71;
				break;
			case 105:
				state = 41;
				break;
			case 106:
				state = 42;
				break;
			case 111://Team selected - choose the opponent
				repaintNeeded = true;
				state = 112;
				// Starts the opponent one team before the player, wrapping to the last team, so it
				// never equals the player.
				opponentSelection = (playerSelection == 0) ? (teamNames.length - 1) : (playerSelection - 1);
				break;
			case 112: //Opponent selected - start the match
				state = 51;
				beginMatch();
				break;
			case 113:
				HockeyGame.resetKickoff();
				highScoreNames=loadNames(0);
				highScores=loadScores(0);
				// Single-match points are 10 per goal scored minus 5 per goal let in. For example
				// 3:1 gives 30 - 5 = 25, while 0:2 gives -10, which is clamped to 0.
				int diff = 10 * HockeyGame.scores[1] - 5 * HockeyGame.scores[2];
				if (diff < 0) diff = 0;
				if (insertScore(diff)) {
					// insertScore has already put a blank row at entryIndex; the name typed, at
					// most 10 characters, fills it.
					startTextEntry(10);
					state = 114;
				} else state = 118;
				break;
			case 118:
				HockeyGame.computerControl = true;
				state = 11;
				break;
			case 121:	//Playoff - draw the bracket
				teamIndices[0] = playerSelection;
				int team = 0;
				// The first opponent is drawn from teams 0 to 5 only, retrying until it differs
				// from the player.
				do {
					team = teamIndices[1] = Math.abs(HockeyGame.random.nextInt()%6);
				} while ( team == playerSelection);
				// Slots 2 to 7 are filled with teams not already in the bracket. This needs at
				// least eight teams, or the retry loop cannot end.
				for (int i = 2; i < 8; i++) {
					int unique = 0;
					while (unique == 0) {
						team = Math.abs(HockeyGame.random.nextInt()%teamNames.length);
						unique = 1;
						for (int j = 0; j < i; j++)
							if (teamIndices[j] == team) unique = 0;
					}
					teamIndices[i] = team;
				}
				roundOver = false;
				round = 1;
				totalScore = 0;
				state = 122;
				break;
			case 122:
				// After the player is knocked out, the case falls through into 123 so the whole
				// round is simulated.
				if (roundOver == false) {
					opponentSelection = teamIndices[1];
					game.releaseMatchSprites();
					state = 61;
					beginMatch();
					break;
				}
				// The player is out: the rest of the round is simulated
			case 123: //Playoff round over - simulate the other matches
				// Shared by the player's match and the simulated ones; it is also reached from 122
				// after the player is out.
				int matchCount = 8 >> round;
				// The player's match is scored only while the player still holds slot 0, which is
				// true until a lost round is packed by case 124.
				if (teamIndices[0] == playerSelection) {
					matchScores[0] = HockeyGame.scores[1];
					matchScores[1] = HockeyGame.scores[2];
					if (matchScores[0] > matchScores[1]) {
						// Points scale with the round: a 4:1 win in round 2 gives 10*4*2 - 5*1*2 =
						// 70, and the final adds 300 more.
						totalScore += 10 * matchScores[0] * round - 5 * matchScores[1] * round;
						if (round == 3) totalScore += 300;
					}
					if (totalScore < 0) totalScore = 0;
				}
				// Each pair without the player at its home slot gets a random score.
				for (int i = 0; i < matchCount; i++) {
					if (teamIndices[i * 2] != playerSelection) {
						int home = teamIndices[i * 2] * 3;
						int away = teamIndices[i * 2 + 1] * 3;
						// Compares the summed three-stat block of each team, stored at
						// teamStats[team*3] to team*3+2.
						int strength = game.teamStats[home] + game.teamStats[home + 1] + game.teamStats[home + 2]
								- (game.teamStats[away] + game.teamStats[away + 1] + game.teamStats[away + 2]);
						int homeRange;
						int awayRange;
						if (strength > 0) {
							homeRange = 10;
							awayRange = 5;
						} else {
							homeRange = 5;
							awayRange = 10;
						}
						// The stronger side draws goals from 0 to 9 and the weaker from 0 to 4; an
						// equal sum counts as the away side being stronger.
						matchScores[i * 2] = Math.abs(HockeyGame.random.nextInt() % homeRange);
						matchScores[i * 2 + 1] = Math.abs(HockeyGame.random.nextInt() % awayRange);
						// A draw is given to the home slot, so case 124 always finds a winner.
						if (matchScores[i * 2] == matchScores[i * 2 + 1]) matchScores[i * 2]++;
					}
				}
				state = 124;
				break;
			case 124: //Playoff Table - Round Report
				if (round != 3) {
					// Packing in place works because slot i is written only after slots 2i and
					// 2i+1 have been read, and i never exceeds 2i.
					int winners = 8 >> round;
					for (int i = 0; i < winners; i++) {
						if (matchScores[i * 2] > matchScores[i * 2 + 1])
							teamIndices[i] = teamIndices[i * 2];
						else
							teamIndices[i] = teamIndices[i * 2 + 1];
					}
					// The player's pair is always slots 0 and 1, so slot 1 after packing is the
					// next opponent.
					opponentSelection = teamIndices[1];
					round = round + 1;
					state = 122;
				} else state = 125;
				break;
			case 131:
				state = 13;
				break;
			case 125:
				HockeyGame.resetKickoff();
				highScoreNames = loadNames(1);
				highScores = loadScores(1);
				// totalScore already includes the final bonus and is clamped at 0, so the check
				// here never changes it.
				diff = totalScore;
				if (diff < 0) diff = 0;
				if (insertScore(diff)) {
					startTextEntry(10);
					state = 126;
				} else state = 130;
				break;
			case 130:
				HockeyGame.computerControl = true;
				state = 12;
				break;
			}
			break;
		// Right keys; left mirrors this group but lowers the volume instead of raising it.
		case -4:
		case '6':
			switch (state) {
			case 21: //Option - Submenu Volume
				volumeLevel = (volumeLevel == 9) ? volumeLevel : volumeLevel + 1;
				GameCanvas.sound.setVolume(volumeLevel);
				break;
			case 22: //Option - Submenu Sound
				soundOn = !soundOn;
				GameCanvas.sound.setSoundEnabled(soundOn);
				break;
			case 101: //Credits
				// Pages cycle forward and wrap to the first after the last.
				creditsPage = (creditsPage == creditLines.length-1) ? 0 : creditsPage + 1;
				break;
			case 111: //Team selection
			case 121: //Playoff
				playerSelection = (playerSelection == teamNames.length - 1) ? 0 : playerSelection + 1;
				repaintNeeded = true;
				break;
			case 112: //Opponent selection
				opponentSelection = (opponentSelection == teamNames.length - 1) ? 0 : opponentSelection + 1;
				// If the step lands on the player, it moves one more team past the player,
				// wrapping to 0.
				if (opponentSelection == playerSelection) opponentSelection = (playerSelection == teamNames.length - 1) ? 0 : playerSelection + 1;
				repaintNeeded = true;
				break;
			}
			break;
		case -3:
		case '4':
			switch (state) {
			case 21: //Option - Submenu Volume
				volumeLevel = (volumeLevel == 0) ? volumeLevel : volumeLevel - 1;
				GameCanvas.sound.setVolume(volumeLevel);
				break;
			case 22: //Option - Submenu Sound
				soundOn = !soundOn;
				GameCanvas.sound.setSoundEnabled(soundOn);
				break;
			case 101: //Credits
				creditsPage = (creditsPage == creditLines.length-1) ? 0 : creditsPage + 1;
				break;
			case 111: //Team selection
			case 121: //Playoff
				playerSelection = (playerSelection == 0) ? teamNames.length - 1 : playerSelection - 1;
				repaintNeeded = true;
				break;
			case 112: //Opponent selection
				opponentSelection = (opponentSelection == 0) ? teamNames.length - 1 : opponentSelection - 1;
				// When the step lands on the player, it moves one more place downward, wrapping to
				// the last team.
				if (opponentSelection == playerSelection) opponentSelection = (opponentSelection == 0) ? teamNames.length - 1 : opponentSelection - 1;
				repaintNeeded = true;
				break;
			}
			break;
		// Down keys. Every menu state is below 100, so the group < 10 branch handles all menu
		// moves.
		case -2:
		case '8':
			if (group < 10) {
				// Moves to the next item and wraps: in a three-item group 2, state 23 has item 2,
				// which wraps to 0 and gives state 21.
				state = (group * 10 + ((item == menuLabels[group].length - 1) ? 0 : item +1)) + 1;
				// Restores the playoff pause numbering after the group was mapped to 5 above.
				if (sub != 0) state = state + 10;
			} else {
				switch (state) {
				case 21: //Option - Submenu Volume
					volumeLevel = (volumeLevel == 0) ? volumeLevel : volumeLevel - 1;
					break;
				case 22: //Option - Submenu Sound
					soundOn = !soundOn;
					break;
				case 101: //Credits - next page
					creditsPage = (creditsPage == creditLines.length-1) ? 0 : creditsPage + 1;
					break;
				case 111: //Team selection
				case 121: //Playoff
					playerSelection = (playerSelection == 0) ? teamNames.length - 1 : playerSelection - 1;
					repaintNeeded = true;
					break;
				case 112: //Opponent selection
					opponentSelection = (opponentSelection == 0) ? teamNames.length - 1 : opponentSelection - 1;
					if (opponentSelection == playerSelection) opponentSelection = (opponentSelection == 0) ? teamNames.length - 1 : opponentSelection - 1;
					repaintNeeded = true;
					break;
				}
			}
			break;
		case -1:
		case '2':
			if (group < 10) {
				// The up key wraps from the first item to the last: in a three-item group 2, state
				// 21 becomes 23.
				state = (group * 10 + ((item == 0) ? (menuLabels[group].length - 1) : item - 1)) + 1;
				if (sub != 0) state = state + 10;
			} else {
				switch (state) {
				case 21: //Option - Submenu Volume
					volumeLevel = (volumeLevel == 9) ? volumeLevel : volumeLevel + 1;
					GameCanvas.sound.setVolume(volumeLevel);
					break;
				case 22: //Option - Submenu Sound
					soundOn = !soundOn;
					GameCanvas.sound.setSoundEnabled(soundOn);
					break;
				case 101: //Credits
					creditsPage = (creditsPage == creditLines.length-1) ? 0 : creditsPage + 1;
					break;
				case 111: //Team selection
				case 121: //Playoff
					playerSelection = (playerSelection == teamNames.length - 1) ? 0 : playerSelection + 1;
					repaintNeeded = true;
					break;
				case 112: //Opponent selection
					opponentSelection = (opponentSelection == teamNames.length - 1) ? 0 : opponentSelection + 1;
					if (opponentSelection == playerSelection) opponentSelection = (playerSelection == teamNames.length - 1) ? 0 : playerSelection + 1;
					repaintNeeded = true;
					break;
				}
			}
			break;
		}		
	}

	/**
	 * Runs once per frame. It commits idle letters, performs pending saves, runs the background
	 * game on some screens and steps the animation and fade counters.
	 */
	public void update() {
		frameCounter++;
		
		// Commits a multi-tap letter once a second has passed without a further press.
		if(isTextEntryActive()) commitPendingLetter();
		
		// Reached only from the saving screen in paint, so the loading text is on screen before
		// the store is written.
		if (state == 117) { saveScores(saveSlotNames[0],highScoreNames,highScores); state = 118; }
		if (state == 129) { saveScores(saveSlotNames[1],highScoreNames,highScores); state = 130; }
		
		int group = state/10;
		// Keeps the game running behind all menus and behind the credits, a few help and result
		// screens.
		if (state < 50) game.update();
		if (state == 131) {
			game.update();
		}
		if(state == 101) game.update();
		if(state == 113) game.update();
		if(state == 123) game.update();
		
		// In steps 0 to 2 the counter runs 1..9 and wraps to 0, moving to the next step. Step 3
		// sets it to 9 and counts down to 0, then the cycle restarts at step 0.
		if(frameCounter%8 == 0) {
			if(tickStep < 3) {
				if(tickCounter < 10) tickCounter = (tickCounter == 9) ? 0 : ++tickCounter;
			} else {
				--tickCounter;
			}
			if(tickCounter == 0) {
				tickStep = (tickStep == 3) ? 0 : ++tickStep;
				if(tickStep == 3) 
					tickCounter = 9;
			}
		}
		if(fadeStep < 7) ++fadeStep;
	}

	/**
	 * Draws centred text twice, the second time one pixel up and to the left in a lighter blue,
	 * giving a shadowed look.
	 */
	public static void drawOutlinedText(Graphics g, String text, int x, int y) {
		g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
		// Picks largeFont when the text in smallFont would be wider than the screen.
		if(GameCanvas.smallFont.stringWidth(text) > HockeyGame.screenWidth)
			g.setFont(GameCanvas.largeFont);
		else
			g.setFont(GameCanvas.smallFont);
		g.setColor(50,50,200);
		g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
		g.setColor(100,100,255);
		g.drawString(text, x-1, y-1, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Menu states draw the running game with the item list on top. Other states each draw their
	 * own full screen, and some also change state so that a save or text entry starts only after a
	 * frame has been shown.
	 */
	public void paint(Graphics g) {
		int group = state/10;
		int item = -1 + state%10;
		
		// These screens draw the game first and then their overlay on top.
		if ((state == 131) || (state == 101) || (state == 113)) {
			game.paint(g);
		}
		if (group < 10) {
			game.paint(g);
			// Until the game's screen state reaches 2, only the loading text is shown and the menu
			// is skipped.
			if(HockeyGame.screenState != 2) {
				g.setFont(GameCanvas.largeFont);
				g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				drawOutlinedText(g, HockeyGame.loadingText, HockeyGame.centerX, HockeyGame.centerY - (GameCanvas.largeFont.getHeight() >> 1));
				return;
			}
			g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
			// The pause menus have no title, and other menus show the top-level label for their
			// group.
			if ((group != 5) && (group != 6) && (listTop > 3)) {
				if (group != 0) {
					drawOutlinedText(g, menuLabels[0][group-1], HockeyGame.centerX, 1);
				} else {
					drawOutlinedText(g, infoStrings[2], HockeyGame.centerX, 1);	//Title of the top-level menu
				}
			}
			if (group == 6) group = 5;
			for (int i = 0; i < menuLabels[group].length; i++) {
				int printY = i * lineHeight + listTop;
				if (i != item) {
					
					g.setFont(GameCanvas.mediumFont);
					// Default side margin is one eighth of the width. With canvas 128 and labels
					// 100 wide, 128 - 48 - 20 = 60 < 100, so margins become (100 + 20 - 128) / -3
					// = 2.
					int margins = HockeyGame.screenWidth >> 3;
					if (GameCanvas.canvasWidth - 3 * margins - 20 < maxLabelWidth) margins = (maxLabelWidth + 20 - GameCanvas.canvasWidth)/-3;
					int margins_2;
					
					// Vertical padding of the outer box is half the spare row height minus 1,
					// never below 1.
					margins_2 = ((lineHeight-textHeight) >> 1) - 1;
					if (margins_2 <= 0) margins_2 = 1;
					
					g.setColor(32,100,200);
					g.fillRoundRect(margins	, printY - margins_2, HockeyGame.screenWidth - (margins << 1) , textHeight + (margins_2 << 1) , 10, 10);
					g.setColor(64,150,250);
					g.fillRoundRect(margins + 4, printY, HockeyGame.screenWidth-(margins + 4 << 1), textHeight , 10, 10);
					g.setColor(200,200,200);
					String text = menuLabels[group][i];
					// Rebuilds this row's own menu state so the volume and sound rows can show
					// their current value.
					int currentState = (group * 10) + (i +1);
					if (currentState == 21) text = text + " " + Long.toString(volumeLevel);
					if (currentState == 22) {
						if (soundOn == true) text = text + " " + infoStrings[0];
						else text = text + " " +infoStrings[1];
					}
					g.drawString(text, HockeyGame.centerX, printY, Graphics.HCENTER | Graphics.TOP);
				}
			}
			// Centres the taller selection bar on the selected row.
			int printYS = item * lineHeight + listTop - ((selectionHeight-textHeight) >> 1);
			g.setFont(GameCanvas.largeFont);
			int fillBuff = GameCanvas.canvasWidth / 16;
			// Wide labels drop the bar's side inset to 0.
			if (GameCanvas.canvasWidth - 3 * fillBuff - 20 < maxLabelWidth) fillBuff = 0;
			int fill = (lineHeight-selectionHeight)>>1;
			int fill2 = ((lineHeight-selectionHeight)>>1-selectionHeight)>>1;
			if (fill < 0) fill=1;
			if (fill2 < 0) fill2=0;
			
			// At full fade (7) the three layers are (224,28,0), (224,56,0) and (224,112,0), and
			// the text is (224,224,255).
			g.setColor(fadeStep << 5, fadeStep << 2, 0); //orange
			g.fillRoundRect(fillBuff	,printYS - fill, HockeyGame.screenWidth-2*fillBuff , selectionHeight + (fill << 1), 10, 10);
			g.setColor(fadeStep << 5, fadeStep << 3, 0); //orange
			g.fillRoundRect(fillBuff + 2, printYS - fill2		, HockeyGame.screenWidth - 2*(fillBuff + 2) , selectionHeight + (fill2 << 1), 10, 10);
			g.setColor(fadeStep << 5, fadeStep << 4, 0); //orange
			g.fillRoundRect(fillBuff + 4, printYS 			, HockeyGame.screenWidth - 2*(fillBuff + 4) , selectionHeight, 10, 10);
			g.setColor(fadeStep << 5, fadeStep << 5, 255); //white
			String text = menuLabels[group][item];
			int currentState = (group * 10) + (item + 1);
			if(currentState == 21)
				text = text + " " + Long.toString(volumeLevel);
			if(currentState == 22) {
				if(soundOn == true)
					text = text + " " + infoStrings[0];
				else
					text = text + " " + infoStrings[1];
			}
			g.drawString(text, HockeyGame.centerX, printYS, Graphics.HCENTER | Graphics.TOP);
			redrawn = true;
			
		} else {
			
			// Draws the name being typed over its row in the table, with any pending multi-tap
			// letter included.
			if((state == 115) || (state == 127)) {
				int xOffset = HockeyGame.screenWidth >> 3;
				// Uses the same row pitch as the table painter, so the text lands on the inserted
				// row.
				int y = listTop + (entryIndex * (lineHeight-1));
					
				String str = capitalizeName(getTypedText());
				g.setColor(255,255,255);
				// Clears the row first, one 'm' wider than the text, so a shorter name after a
				// delete leaves no trace.
				g.fillRect(xOffset, y, GameCanvas.mediumFont.stringWidth(str) + GameCanvas.mediumFont.charWidth('m') , textHeight);
				
				// The cursor blinks only when no letter is pending, 5 frames on and 5 off.
				if(isLetterCommitted() == true)
					if(frameCounter%10 < 5) str = str + "|";
					
				g.setFont(GameCanvas.mediumFont);
				g.setColor(50,50,200);
				g.drawString(str, xOffset, y, Graphics.LEFT |Graphics.TOP);
			}
			
			// Shows the loading text for one frame and moves to 117 or 129, where update performs
			// the save.
			if ((state == 116) || (state == 128)) {
				g.setFont(GameCanvas.largeFont);
				g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				drawOutlinedText(g, HockeyGame.loadingText, HockeyGame.centerX, HockeyGame.centerY - (GameCanvas.largeFont.getHeight() >> 1));
				state = state +1;
				return;
			}
			
			if ((state >= 102) && (state <= 104)) {
				g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				
				if(listTop > 3)
					drawOutlinedText(g, menuLabels[(state - 71)/10][state-102], HockeyGame.centerX, 5);
				
				// For pages 102 to 104, (state - 71) / 10 is 3, so the title is menu group 3 item
				// state - 102, and topic is 0 to 2.
				int topic = state-102;
				g.setFont(GameCanvas.mediumFont);

				g.setColor(50,50,200);
				// Each help topic needs at least seven lines in helpLines.
				for (int i = 0; i < 7; i++) {
					int currentX = HockeyGame.centerX;
					
					int currentY = i * (lineHeight-1) + listTop;
					g.drawString(helpLines[topic][i], currentX, currentY, Graphics.HCENTER | Graphics.TOP);
				}
			}
			
			switch (state) {
			case 105:
			case 106:
			case 114:
			case 118:
			case 126:
			case 130:
				g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				
				// Single-match table states take the first label of menu group 1, and playoff
				// states take the second.
				if(listTop > 3) {
					if ((state == 105) || (state == 114) || (state == 118))
						drawOutlinedText(g, menuLabels[1][0], HockeyGame.centerX, 5);
					else	//106, 126 or 130
						drawOutlinedText(g, menuLabels[1][1], HockeyGame.centerX, 5);
				}
				g.setFont(GameCanvas.mediumFont);
				
				g.setColor(50,50,200);
				for (int row = 0; row < highScoreNames.length; row++) {
					int xMarg = HockeyGame.screenWidth >> 3;
					int y = listTop + (row * (lineHeight - 1));
					g.drawString(highScoreNames[row], xMarg, y, Graphics.LEFT | Graphics.TOP);
					g.drawString(Long.toString(highScores[row]), HockeyGame.screenWidth - xMarg, y, Graphics.RIGHT | Graphics.TOP);
				}
				// After the table and hints are drawn once, 114 and 126 move on to the typing
				// states 115 and 127.
				if((state == 114) || (state == 126)) {
					g.drawString(infoStrings[3], 2, HockeyGame.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString(infoStrings[4], HockeyGame.screenWidth, HockeyGame.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
					state = state + 1;
				}
				break;
			case 101:
				// Centres the page: with 4 lines, lineHeight 15 and a 160-pixel screen,
				// totalHeight is 56 and printY is 52.
				int lines = creditLines[creditsPage].length;
				int totalHeight = lines * (lineHeight - 1);
				int printY = (HockeyGame.screenHeight - totalHeight) >> 1;
				for (int i = 0; i < lines; i++) {
					if ((i == 0) || (i == 2) || (i == 4)) g.setColor(30,30,200);
					else g.setColor(100,100,200);
					try {
						g.drawString(creditLines[creditsPage][i],HockeyGame.centerX, i * (lineHeight - 1) + printY, Graphics.HCENTER | Graphics.TOP);
					} catch (Exception ex) { }
				}
				break;
			case 113:
			case 123:
				// Used for both the single-match result (113) and a playoff match result (123);
				// scores[1] is the player and scores[2] the opponent.
				resultCode = 0;
				if (HockeyGame.scores[1] > HockeyGame.scores[2]) {
					resultCode = 1;
				} else if (HockeyGame.scores[1] < HockeyGame.scores[2]) {
					resultCode = 2;
				}
				// Any playoff result but a win, including a draw, ends the player's run.
				if ((resultCode != 1) && (state == 123)) roundOver = true;
				// Heights are scaled as fractions of 128, so 5 * h / 128 is near the top on any
				// screen.
				drawOutlinedText(g, resultLabels[resultCode], HockeyGame.centerX, (5 * HockeyGame.screenHeight) / 128);
				if(HockeyGame.screenWidth < 128) {
					g.setFont(GameCanvas.mediumFont);
				} else {
					g.setFont(GameCanvas.largeFont);
				}
				g.setColor(50,50,200);
				g.drawString(teamNames[playerSelection], HockeyGame.centerX, (30 * HockeyGame.screenHeight) / 128, Graphics.HCENTER | Graphics.TOP);
				g.drawString("-"							   , HockeyGame.centerX, (45 * HockeyGame.screenHeight) / 128, Graphics.HCENTER | Graphics.TOP);
				g.drawString(teamNames[opponentSelection] , HockeyGame.centerX, (60 * HockeyGame.screenHeight) / 128, Graphics.HCENTER | Graphics.TOP);

				g.drawString(
						Long.toString(HockeyGame.scores[1]) + " : " + Long.toString(HockeyGame.scores[2])
						,HockeyGame.centerX, (85 * HockeyGame.screenHeight) / 128, Graphics.HCENTER | Graphics.TOP);
				// Shows the single-match points formula on both screens, even though playoff
				// points also depend on the round.
				int diff = 10 * HockeyGame.scores[1] - 5 * HockeyGame.scores[2];
				if (diff < 0) diff = 0;
				g.drawString(resultLabels[3] + Long.toString(diff),
							HockeyGame.centerX, (100 * HockeyGame.screenHeight) / 128, Graphics.HCENTER | Graphics.TOP);
				break;
			case 122:
			case 124:
				// Slot 2i goes on one line and slot 2i+1 just below, indented further.
				int matchCount = 8 >> round;
				
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				
				g.setFont(GameCanvas.mediumFont);
				
				if(listTop > 3)
					drawOutlinedText(g, roundLabels[round-1], HockeyGame.centerX, 5);
				
				g.setFont(GameCanvas.mediumFont);
				
				for (int match = 0; match < matchCount; match++) {
					// The player's team is drawn in the lighter blue.
					if (teamIndices[match * 2] == playerSelection) g.setColor(100,100,255); //blue
					else g.setColor(50,50,200);
					g.drawString(teamNames[teamIndices[match * 2]], (10 * HockeyGame.screenWidth) >> 7, match * 2 * (lineHeight - 2) + listTop, Graphics.LEFT | Graphics.TOP);
					if (teamIndices[match * 2 + 1] == playerSelection) g.setColor(100,100,255); //blue
					else g.setColor(50,50,200);
					g.drawString(teamNames[teamIndices[match * 2 + 1]], (20 * HockeyGame.screenWidth) >> 7, match * 2 * (lineHeight - 2) + listTop + lineHeight - 2, Graphics.LEFT | Graphics.TOP);
					// Scores are shown only on the round report, not before the round is played.
					if (state == 124) {
						g.setColor(50,50,200);
						g.drawString(Long.toString(matchScores[match * 2])
								+ " : "
								+ Long.toString(matchScores[match * 2 + 1]),
								HockeyGame.screenWidth - (5 * HockeyGame.screenWidth) / 128, match * 2 * (lineHeight - 2) + listTop + 3, Graphics.RIGHT | Graphics.TOP);
					}
				}
				// Returns at once, skipping the gc and 50 ms pause the other screens take below.
				return;
			case 125: //Playoff Report
				g.setColor(255,255,255);
				g.fillRect(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				if(GameCanvas.largeFont.stringWidth(resultLabels[4]) > HockeyGame.screenWidth)
					g.setFont(GameCanvas.mediumFont);
				else
					g.setFont(GameCanvas.largeFont);
				g.setColor(50,50,255);
				g.drawString(resultLabels[4], HockeyGame.centerX, (10 * HockeyGame.screenHeight) >> 7, Graphics.HCENTER | Graphics.TOP);
				int teamIndex;
				// Only the final's pair is left in slots 0 and 1, and the home slot wins ties
				// there as well.
				if (matchScores[0] > matchScores[1]) {
					teamIndex = teamIndices[0];
				} else {
					teamIndex = teamIndices[1];
				}
				drawOutlinedText(g, teamNames[teamIndex], HockeyGame.centerX, (40 * HockeyGame.screenHeight) >> 7);
				g.drawString(resultLabels[3] + Long.toString(totalScore), HockeyGame.centerX, (80 * HockeyGame.screenHeight) >> 7, Graphics.HCENTER | Graphics.TOP);
				break;
			case 111:
			case 121:
			case 112:
				// Makes sure the image and figure exist, freeing the game's resources first if the
				// image was dropped.
				loadSprite();
				int fontHeight;
				if (repaintNeeded == true) {
					sprite = new SpriteSet("bored",true); // recolour the figure as loaded, not the last team's colours
					g.setFont(GameCanvas.mediumFont);
					g.setColor(100,100,200);
					g.fillRect(0,0, HockeyGame.screenWidth, HockeyGame.screenHeight);
					if ((state == 111) || (state == 121)) {
						// 111 and 121 show the player's team; 112 shows the opponent.
						image = SpriteSet.loadImage("/" + imageNames[playerSelection] + ".png");
						sprite.setColors(uniformColors[playerSelection][0],
										  uniformColors[playerSelection][1],
										  uniformColors[playerSelection][2]);
					} else {
						image = SpriteSet.loadImage("/" + imageNames[opponentSelection] + ".png");
						sprite.setColors(uniformColors[opponentSelection][0],
								  	  	  uniformColors[opponentSelection][1],
								  	  	  uniformColors[opponentSelection][2]);
					}
					repaintNeeded = false;
				}
				g.drawImage(image, HockeyGame.centerX, HockeyGame.centerY, Graphics.VCENTER | Graphics.HCENTER);
				
				g.setColor(50,50,255);
				// Bounds of the centred team image, used for the frame lines and to place the
				// figure.
				int top = (HockeyGame.centerY - (image.getHeight() >> 1));
				int bot = (HockeyGame.centerY + (image.getHeight() >> 1));
				int left = (HockeyGame.centerX - (image.getWidth() >> 1));
				int right = (HockeyGame.centerX + (image.getWidth() >> 1));
				g.drawLine(0, top, HockeyGame.screenWidth,top);
				g.drawLine(0, bot, HockeyGame.screenWidth,bot);
				
				if (sprite != null) {
					// Player's figure stands near the image's left edge and the opponent's near
					// its right edge.
					if ((state == 111) || (state == 121)) {
						sprite.drawFrame(g, tickCounter,
								left + 20,
								bot - 35 + (tickCounter/10));
					} else {
						sprite.drawFrame(g, tickCounter,
								right - 20,
								bot - 35 + (tickCounter/10));
					}
					
				}
				
				g.setClip(0, 0, HockeyGame.screenWidth, HockeyGame.screenHeight);
				g.setColor(0,255,0);
				g.setFont(GameCanvas.mediumFont);
				fontHeight = GameCanvas.mediumFont.getHeight();
				
				if ((state == 111) || (state == 121)) {
					g.drawString(titleLabels[0], HockeyGame.centerX, 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString(teamNames[playerSelection], HockeyGame.centerX, 2 + fontHeight, Graphics.HCENTER | Graphics.TOP);
					
					g.drawString(statLabels[0],0,HockeyGame.screenHeight - 2 - (2 * fontHeight),Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(statLabels[1],0,HockeyGame.screenHeight - 2 - fontHeight,Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(statLabels[2],0,HockeyGame.screenHeight - 2,Graphics.LEFT | Graphics.BOTTOM);
					
					// The three stats are shown as teamStats/100, /10 and /10 of the shown team's
					// block.
					g.drawString(""+(game.teamStats[playerSelection * 3] / 100),HockeyGame.screenWidth,HockeyGame.screenHeight - 2 - (2 * fontHeight),Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString(""+(game.teamStats[playerSelection * 3 + 1] / 10),HockeyGame.screenWidth,HockeyGame.screenHeight - 2 - fontHeight,Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString(""+(game.teamStats[playerSelection * 3 + 2] / 10),HockeyGame.screenWidth,HockeyGame.screenHeight - 2,Graphics.RIGHT | Graphics.BOTTOM);
					
				} else {
					g.drawString(titleLabels[1], HockeyGame.centerX, 2, Graphics.HCENTER | Graphics.TOP);
					g.drawString(teamNames[opponentSelection], HockeyGame.centerX, 2 + fontHeight, Graphics.HCENTER | Graphics.TOP);
					
					g.drawString(statLabels[0],0,HockeyGame.screenHeight - 2 - (2 * fontHeight),Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(statLabels[1],0,HockeyGame.screenHeight - 2 - fontHeight,Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(statLabels[2],0,HockeyGame.screenHeight - 2,Graphics.LEFT | Graphics.BOTTOM);
					
					g.drawString(""+(game.teamStats[opponentSelection * 3] / 100),HockeyGame.screenWidth,HockeyGame.screenHeight - 2 - (2 * fontHeight),Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString(""+(game.teamStats[opponentSelection * 3 + 1] / 10),HockeyGame.screenWidth,HockeyGame.screenHeight - 2 - fontHeight,Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString(""+(game.teamStats[opponentSelection * 3 + 2] / 10),HockeyGame.screenWidth,HockeyGame.screenHeight - 2,Graphics.RIGHT | Graphics.BOTTOM);
					
				}
			}
			// Every full-screen state that did not return early ends with a collection and a 50 ms
			// pause.
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {	}
		}
	}
	
	/**
	 * An image is loaded only when none is held, so this does nothing on repeated paints.
	 */
	private void loadSprite() {
		if (image == null) {
			game.releaseAll();
			System.gc();
			sprite = new SpriteSet("bored",true);
			System.gc();
		}
	}

	/**
	 * Clearing image makes the next team-select paint call loadSprite again.
	 */
	private void releaseSprite() {
		image = null;
		sprite = null;
		System.gc();
	}
	
	public static boolean isTextEntryActive() 
	{ return textEntryActive; }
		
	/**
	 * True when no multi-tap letter is waiting, which is also when paint shows the cursor.
	 */
	public static boolean isLetterCommitted() 
	{ if(letterIndex == -1) return true; return false; }
	
	/**
	 * Resets the multi-tap buffer; lastKeyIndex starts far from any key index, so the first press
	 * never counts as a repeat.
	 */
	public static void startTextEntry(int maxLength)
	{
		MenuScreen.maxLength = maxLength;
		letterIndex = -1;
		typedText = "";
		lastKeyTime = 0;
		lastKeyIndex = -10000;
		textEntryActive = true;
		textDone = false;
	}
	
	/**
	 * Commits any pending letter and marks entry as finished.
	 */
	public static void endTextEntry() 
	{
		textEntryActive = false;
		textDone = true;
		if(letterIndex != -1)
		{
			typedText = typedText + keyLetters[lastKeyIndex].charAt(letterIndex);
			letterIndex = -1;
		}
	}
	
	public static void clearTypedText()
	{ typedText = ""; }
	
	/**
	 * Linear search of keyCodes; -1 means the key has no text-entry role.
	 */
	private static int indexOfKey(int key) {
		for(int i = 0; i < keyCodes.length; i++) {
			if(key == keyCodes[i]) return i;
		}
		return -1;
	}
	
	/**
	 * Appends the pending letter without committing it, so the shown name updates during
	 * multi-tap.
	 */
	public static String getTypedText()
	{
		if(letterIndex == -1)
			return typedText;
		else
			return typedText + keyLetters[lastKeyIndex].charAt(letterIndex);
	}
	
	/**
	 * Called each frame; after a second of no presses the pending letter is appended and the slot
	 * freed.
	 */
	public static void commitPendingLetter() {
		if(((System.currentTimeMillis() - lastKeyTime) > 1000) && letterIndex != -1) {
			typedText = typedText + keyLetters[lastKeyIndex].charAt(letterIndex);
			letterIndex = -1;
		}
	}
	
	/**
	 * Returns true only when a confirm key ends entry; every other key returns false. Digit keys
	 * either cycle a pending letter or commit it and start a new one.
	 */
	public static boolean handleTextKey(int key) {
		int index = indexOfKey(key);
		
		if(index == -1) return false;
		
		if(index == 10 || index == 11) {
			endTextEntry();
			return true;
		}
				
		// Multi-tap: a key pressed again within a second cycles through its letters
		long currentTime = System.currentTimeMillis();
		
		// Runs only within the one-second window and while a letter is pending.
		if((currentTime - lastKeyTime) < 1000 && letterIndex != -1) {
			
			// Delete during multi-tap throws away the pending letter and leaves the typed text
			// unchanged.
			if(index == 12 || index == 13) {
				letterIndex = -1;
				return false;
			} else if(index ==  lastKeyIndex) {
				// Pressing '2' three times gives 'a', 'b', 'c'; more presses show the digit and
				// the accented letter, then wrap back to 'a'.
				letterIndex = (letterIndex < (keyLetters[lastKeyIndex].length() - 1)) ? ++letterIndex : 0;
			} else {
				// A different key commits the pending letter and starts its own letter at index 0,
				// unless the text is now full.
				typedText = typedText + keyLetters[lastKeyIndex].charAt(letterIndex);
				letterIndex = 0;
				if(typedText.length() >= maxLength)
					letterIndex = -1;
			}
		} else if(letterIndex == -1) {
			// With nothing pending, a press starts a new letter at index 0.
			letterIndex = 0;
			if(index == 12 || index == 13 ) {
				// With nothing pending, delete removes the last committed character.
				if(typedText != "")
					typedText = (typedText.length() == 1) ? "" : typedText.substring(0,typedText.length()-1);
				letterIndex = -1;
			}
			// Once maxLength characters are typed, new letters are refused by keeping letterIndex
			// at -1.
			if(typedText.length() >= maxLength)
				letterIndex = -1;
		}
		// Delete keys do not update these fields, so a later digit is compared with the last
		// letter key pressed.
		if((index != 12) && (index != 13)) {
			lastKeyIndex = index;
			lastKeyTime = currentTime;
		}
		
		return false;
	}
	
	/**
	 * The lowest row is dropped to make room. If the score beats no row, the table is left
	 * unchanged and entryIndex is -1.
	 */
	private boolean insertScore(int score) {
		// Find the first entry beaten by the new score
		for(int i = 0; i < highScores.length; i++) {
			// Equal scores do not beat a row: 30 into {40,35,30,25,20,15,0} goes in at row 3,
			// below the existing 30.
			if(score > highScores[i]) {
				// Copy down before inserting
		    	for(int j=highScores.length -2; j >= i; j--) {
		    		// Shifts from the bottom up so no row is overwritten before it is copied.
		    		highScores[j+1] = highScores[j];
		    		highScoreNames[j+1] = highScoreNames[j];
		    	}
		    	highScores[i] = score;
		    	highScoreNames[i] = "";
		    	// Records the row for name entry and for where paint draws the typed text.
		    	entryIndex = i;
		    	return true;
		    }
		}    	
		
		entryIndex = -1;
		return false;
	}
	
	/**
	 * Rewrites both stores from scratch. The slot store gets three records: the joined names, an
	 * offset/length pair per name, and the scores. The index store holds those three record IDs.
	 */
	public static boolean saveScores(String slotName,String[] names,int[] scores) {
		// Both stores are deleted before writing; deleting a store that does not exist throws, and
		// that is ignored.
		String indexName = slotName + "h";
		
		String joinString = null;
		
		// Primitive over-writing
		try { RecordStore.deleteRecordStore(indexName); } catch (RecordStoreException rse) { }
		try { RecordStore.deleteRecordStore(slotName); } catch (RecordStoreException rse) { }
    	
		try {
    			RecordStore rms = RecordStore.openRecordStore(slotName,true);
    			// Two entries per name: its start in the joined string and its length.
    			int[] stringSets = new int[names.length * 2];
    			
    			StringBuffer sb = new StringBuffer();
    			for(int i=0;i < names.length;i++) {
    				stringSets[i * 2] = sb.length();
    				stringSets[i * 2 + 1] = names[i].length();
    				sb.append(names[i]);
    			}
    			joinString = sb.toString();
    			sb = null;
    			byte[] out = new byte[joinString.length()];
    			for(int i=0;i<joinString.length(); i++) {
    				// Only the low byte of each char is kept, matching the & 0xff decoding in
    				// loadNames.
    				out[i]= (byte)joinString.charAt(i);
    			}
    			
    			// Prepare the record index
    			int[] stringIndex = new int[3];
    			
    			// Add name blob to indexed record store
    			stringIndex[0] = rms.addRecord(out,0,out.length);
    			out = null;
    			
    			// Save string position information
    			out = new byte[stringSets.length * 2];
    			// Each value is written as two bytes, low byte first, so only values up to 65535
    			// survive.
    			for(int i=0;i < stringSets.length;i++) {
    				out[i * 2] = (byte)(stringSets[i] & 0xff);
    				out[i * 2 + 1] = (byte)((stringSets[i] & 0xff00)>>8);
    			}
    			stringIndex[1] = rms.addRecord(out,0,out.length);
    			out = null;
    			
    			// Save score integers
    			out = new byte[scores.length * 2];
    			// Scores are stored in the same two-byte form, so a score above 65535 keeps only
    			// its low 16 bits.
    			for(int i=0;i < scores.length;i++) {
    				out[i * 2] = (byte)(scores[i] & 0xff);
    				out[i * 2 + 1] = (byte)((scores[i] & 0xff00)>>8);
    			}
    			stringIndex[2] = rms.addRecord(out,0,out.length);
    			out = null;
    			
    			rms.closeRecordStore();
    			rms = null;
	    	
    			// Create the index recordstore
    			rms = RecordStore.openRecordStore(indexName,true);
    			
    			// Save
    			out = new byte[stringIndex.length * 2];
    			// The three record IDs from addRecord, in the order names, positions, scores, in
    			// the same two-byte form.
    			for(int i=0;i < stringIndex.length;i++) {
    				out[i * 2] = (byte)(stringIndex[i]);
    				out[i * 2 + 1] = (byte)(stringIndex[i]>>8);
    			}
    			rms.addRecord(out,0,out.length);
    			
    			// Close and clean up
				rms.closeRecordStore();
				rms = null;
				out = null;
				
			} catch (RecordStoreException rse) {
				System.err.println(rse.toString());
				return false;
			}

			return true;
	}
	
	/**
	 * Opening with create set to false throws when the store is missing, which gives false.
	 */
	private static boolean recordStoreExists(String storeName) {
		try {
			RecordStore rms = RecordStore.openRecordStore(storeName,false);
			rms.closeRecordStore();
			rms = null;
		} catch (RecordStoreException rse) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the three record IDs written by saveScores, or null on any store error. The index
	 * store is created if missing, and an empty store gives null because nextRecord then throws.
	 */
	private static int[] loadIndex(String indexName) {
		byte[] indexBytes = null;
		
		RecordEnumeration indexEnum = null;
		RecordStore rms = null;
		
    	try {
			rms = RecordStore.openRecordStore(indexName,true);
			indexEnum = rms.enumerateRecords(null,null,false);
			indexEnum.numRecords();
			indexEnum.reset();
			// Only the first record is read; saveScores writes exactly one.
			indexBytes = indexEnum.nextRecord();
			
			indexEnum.destroy();
			rms.closeRecordStore();
			rms = null;
		} catch (RecordStoreException rse) {
			return null;
		}
		
		if(indexBytes == null)
			return null;
		
		byte[] working = new byte[2];
		// Each two-byte pair becomes one int through SpriteSet.bytesToInt.
		int[] index = new int[indexBytes.length/2];
		for(int i=0;i < indexBytes.length / 2;i++) {
			working[0] = indexBytes[i*2];
			working[1] = indexBytes[i*2+1];
			index[i] = SpriteSet.bytesToInt(working);
		}
		working = null;
		indexBytes = null;
		
		return index;
	}
	
	/**
	 * Reads the name blob and the position pairs named in the slot's index and cuts the blob into
	 * one string per name. Returns null if the index or the stores cannot be read.
	 */
	public static String[] loadNames(int slot) {
		String[] names = null;
    	String slotName = saveSlotNames[slot];
    	byte[] indexBytes = null;
    	RecordStore rms = null;
    	byte[] working = new byte[2];
		
		int[] index = MenuScreen.loadIndex(slotName + "h");
		// Without an index there is nothing to read, so null is returned.
		if(index == null) return names;
		
		try {
			rms = RecordStore.openRecordStore(slotName,true);
			
			indexBytes = rms.getRecord(index[0]);
			
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i<indexBytes.length; i++) {
				// Reverses the low-byte encoding of saveScores one character at a time.
				sb.append((char)(indexBytes[i] & 0xff));
			}
			String blob = sb.toString();
			sb = null;
			indexBytes = null;
			
			// Prepare working buffer
			working = new byte[2];
			
			// Load string index
			indexBytes = rms.getRecord(index[1]);
			int[] stringSets = new int[indexBytes.length / 2];
			// Four bytes per name: two for the start offset and two for the length.
			for(int i=0;i < indexBytes.length / 4;i++) {
				working[0] = indexBytes[i * 4];
				working[1] = indexBytes[i * 4 + 1];
				stringSets[i * 2] = SpriteSet.bytesToInt(working);
				working[0] = indexBytes[i * 4 + 2];
				working[1] = indexBytes[i * 4 + 3];
				stringSets[i * 2 + 1] = SpriteSet.bytesToInt(working);
			}
			indexBytes = null;
			
			// Prepare the local indexrecords
			names = new String[stringSets.length/2];
			for(int i=0;i < names.length;i++) {
				// With offsets {0,4} and lengths {4,5} over a 9-character blob, the names are
				// chars 0-3 and 4-8.
				names[i] = blob.substring(stringSets[i * 2],stringSets[i * 2] + stringSets[i * 2 + 1]);				
			}
			
			rms.closeRecordStore();
			rms = null;
			working = null;
			index = null;
			return names;
		} catch (RecordStoreException rse) {
			System.err.println(rse.toString() + " - loading");
		}
		
		return names;
	}
	
	/**
	 * Reads the score record named by index entry 2 and decodes one int per two bytes.
	 */
	public static int[] loadScores(int slot) {
    	String slotName = saveSlotNames[slot];
    	byte[] indexBytes = null;
    	RecordStore rms = null;
    	byte[] working = new byte[2];
    	int[] scores = null;
    	
    	int[] index = MenuScreen.loadIndex(slotName + "h");
    	
		try {
			rms = RecordStore.openRecordStore(slotName,true);
			
			// Fetch the scores array..
			indexBytes = rms.getRecord(index[2]);
			rms.closeRecordStore();
			rms = null;
			// A seven-score record of 14 bytes gives seven ints.
			scores = new int[indexBytes.length / 2];
			working = new byte[2];
			for(int i=0;i < indexBytes.length / 2;i++) {
				working[0] = indexBytes[i * 2];
				working[1] = indexBytes[i * 2 + 1];
				scores[i] = SpriteSet.bytesToInt(working);
			}

			working = null;
			index = null;
			indexBytes = null;
	    	
			return scores;
		} catch (RecordStoreException rse) {
			System.err.println(rse.toString() + " - loading");
		}
		
		return scores;
	}
	
	/**
	 * Writes a default table only when the slot's store does not exist yet, so saved scores are
	 * never replaced.
	 */
	public static void initDefaultScores(int slot) {
		switch (slot) {
		case 0:
			if(recordStoreExists(saveSlotNames[slot]) == false) {
				String[] names = {"Mark","Ellis","Alan","Paul","Simon","Tom","Nina"};
				int[] scores = {40,35,30,25,20,15,0};
				
				saveScores(saveSlotNames[slot],names,scores);
			}
			break;
		case 1:
			if(recordStoreExists(saveSlotNames[slot]) == false) {
				String[] names = {"Alan","Tom","Mark","Nina","Simon","Peter","Ellis"};
				int[] scores = {400,300,250,200,150,100,50};
				
				saveScores(saveSlotNames[slot],names,scores);
			}
			break;
		}
	}
	
	/**
	 * Names of up to three characters are uppercased whole. Longer names get a capital at the
	 * start and after each space or period: "ann lee" becomes "Ann Lee" and "tom" becomes "TOM".
	 */
	public static String capitalizeName(String name) {
		// Also returns an empty name unchanged, which keeps charAt(0) below from running on it and
		// lets handleKey detect the empty name.
		if(name.length() <= 3) 
				return name.toUpperCase();
		
		String test = "" + name.charAt(0);
		StringBuffer s = new StringBuffer(test.toUpperCase());
		
		for(int i = 1; i < name.length(); i++) {
			// Looks at the character before i, so only the letter right after a space or period is
			// raised.
			if((name.charAt(i-1) == ' ') || (name.charAt(i-1) == '.')) {
				test = "" + name.charAt(i);
				s.append(test.toUpperCase());
			} else
				s.append(name.charAt(i));
		}
		return s.toString();
	}
}
