/*
 * Runs a MIDlet game as a state machine that is driven by key events, ticks and paints. input()
 * turns key events into held-key bits, menu input and pause requests. update() first applies any
 * pending nextState and pendingScreen at the start of a tick, then dispatches on state for loading
 * steps, menus, play, the score list, extra pages, transitions and the panel. paint() draws
 * according to the same state, and an active overlay message box is painted last over it.
 * Everything is shared through static fields: state, nextState and subState, the flags slots, the
 * screens array with its screenFlags back links, and pendingScreen. Callers request a change
 * through setScreen, gotoSubState or nextState, and it only takes effect on the next tick.
 * Progress and settings persist as records "g" and "s", which are written by saveGame and
 * saveSettings and read back field by field in the same order during loading.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static, so the overridden instance methods and the static helpers work on
 * one shared set of fields.
 */
public class DCWall2 extends GameMIDlet {
	
	/**
	 * Set to true when menu action 201 starts play.
	 */
	public static boolean startedNewGame;
	
	public final Menu createMenu() {
		return new Menu();
	}

	/**
	 * Sizes the shared overlay box to five sixths of the screen width and 45 percent of its
	 * height, then centres it. On a 240x320 screen that gives a 200x144 box at overlayX 20,
	 * overlayY 88. While overlayActive is set, input() sends events only to the box and update()
	 * only advances the box.
	 */
	private static void showMessage(String message) {
		overlayActive = true;
		Device.clearButtons();
		overlay.setRow(0, 1, message, null, -1);
		int width = Device.width();
		int height = Device.height();
		int boxWidth = (width * 5) / 6;
		int boxHeight = (height * 45) / 100;
		overlayX = (width - boxWidth) >> 1;
		overlayY = (height - boxHeight) >> 1;
		overlay.layOut(boxWidth, boxHeight);
		overlay.show();
		Device.showButton(1, 0);
	}

	/**
	 * Starts at -1 so the first cleared level always builds levelTitle. After that the text is
	 * rebuilt only when the score differs from the last one shown.
	 */
	private int lastScore = -1;
	private String levelTitle;
	
	/**
	 * Routes one key event. evt 0 sets held-key bits and evt 1 clears them, while evt 3 comes with
	 * button codes such as 1 and 9. Whatever state handled the event, presses are then shifted
	 * into keyBuffer.
	 */
	public final void input(int code, int evt) {
		if (overlayActive) {
			// The box closes on evt 3 with code 1, which is the button showMessage shows, or on a
			// press of key 53. Settings are saved on close unless firstTime is set. The buttons
			// are then restored: button 9 during play, or the current screen's show() in a menu.
			if ((evt == 3 && code == 1) || (evt == 0 && Device.keyNumber(code) == 53)) {
				overlayActive = false;
				if (!firstTime) {
					saveSettings();
				}
				Device.clearButtons();
				if (state == STATE_GAME_ACTIVE)
					Device.showButton(9, 0);
				else if (state == STATE_MENU)
					screens[screenIndex].show();
			} else
				overlay.input(code, evt);
			
		} else
			switch (state) {
				case STATE_MENU:
					// A value of 0 means systemEvent(0) stopped the sound. Any menu input sets it
					// back to 1, so music can start again on a later tick.
					if (flags[F_MUSIC] == 0)
						flags[F_MUSIC] = 1;
					if (screens[screenIndex] != null) {
						screens[screenIndex].input(code, evt);
					}
					// After each event on the first-run language list, texts are reloaded for the
					// highlighted entry, before the choice is confirmed with action 100.
					if (screenIndex == SCREEN_LANGUAGE) {
						int selected = screens[screenIndex].selected();
						Device.loadTexts(Device.languages()[selected][1]);
					}
					break;

				case STATE_SPLASH:
				case STATE_NOTICE:
					// Only presses count here, and key 53 sets F_FIRE. tickFlow treats any nonzero
					// inputFlags as a skip, and calling it here as well as from update adds one
					// more frame time to elapsed.
					if (evt == 0) {
						int key = Device.keyNumber(code);
						if (key == 53) {
							inputFlags |= F_FIRE;
						}
						tickFlow(state);
					}
					break;
					
				case STATE_GAME_ACTIVE:
					if (evt == 0) {
						int key;
						// Keys 50, 52, 53, 54 and 56 set up, left, fire, right and down while
						// held. The release branch below clears the same bits. Other keys change
						// no flag but still go to Wall.input.
						switch ((key = Device.keyNumber(code))) {
							case 50:
								inputFlags |= F_UP;
								break;
								
							case 52:
								inputFlags |= F_LEFT;
								break;
								
							case 53:
								inputFlags |= F_FIRE;
								break;
								
							case 54:
								inputFlags |= F_RIGHT;
								break;
								
							case 56:
								inputFlags |= F_DOWN;
								break;
						}
						
						Wall.input(evt, key);
					}
					
					if (evt == 1) {
						int key;
						switch ((key = Device.keyNumber(code))) {
							case 50:
								inputFlags &= ~F_UP;
								break;
								
							case 52:
								inputFlags &= ~F_LEFT;
								break;
								
							case 53:
								inputFlags &= ~F_FIRE;
								break;
								
							case 54:
								inputFlags &= ~F_RIGHT;
								break;
								
							case 56:
								inputFlags &= ~F_DOWN;
								break;
						}
						
						Wall.input(evt, key);
					}
					
					// The pause button uses code 9, on either evt 3 or evt 0. setScreen only
					// records the request, and the pause screen appears on the next tick.
					if ((evt == 3 || evt == 0) && code == 9) {
						setScreen(SCREEN_PAUSE, true);
					}
					
					break;

				case STATE_LIST:
					if (listPanel.screen != null) {
						listPanel.screen.input(code, evt);
					}
					break;

				case STATE_EXTRA:
					// Keys 52 and 54 step wantedIndex left and right with wraparound. With 3
					// pages, left from 0 gives -1, which becomes 2, and right from 2 gives 3,
					// which becomes 0. Navigation only happens while a real page is shown
					// (shownIndex at least 0, not the wait or info page). Events other than
					// presses leave key at 0, so they never move the page. update() notices the
					// new wantedIndex and swaps the page in.
					if (extraAvailable) {
						if (ExtraPages.shownPage != null) {
							if (ExtraPages.pages != null) {
								int key = 0;
								if (evt == 0) {
									key = Device.keyNumber(code);
								}
								if (ExtraPages.shownIndex >= 0) {
									if (key == 52) {
										if (--ExtraPages.wantedIndex < 0)
											ExtraPages.wantedIndex = ExtraPages.pages.length - 1;
									} else if (key == 54 && ++ExtraPages.wantedIndex > ExtraPages.pages.length - 1) {
										ExtraPages.wantedIndex = 0;
									}
								}
							}
							ExtraPages.shownPage.input(code, evt);
						}
					}
					break;
					
				case STATE_PANEL:
					if (panel.enabled && !panel.busy && panel.screen != null)
						panel.screen.input(code, evt);
					break;
			}
		
		// remember the last eight pressed keys, one per nibble
		if (evt == 0) {
			// Java binds & tighter than |, so only the low four bits of code are appended. Eight
			// nibbles fill the int, and older keys shift out of the top.
			keyBuffer = (keyBuffer << 4) | code & 0xF;
		}
		// After the code sequence, a key with code 48 on any event acts like systemEvent(0): the
		// sound stops and a pause is requested.
		if (codeEntered && code == 48) {
			systemEvent(0);
		}
	}

	/**
	 * Handles event codes 0, 1, 2, 3 and 5, and ignores other values. Event 2 restarts the whole
	 * startup from loading substate 0.
	 */
	public final void systemEvent(int event) {
		if (event == 2) {
			// The timer is reset so the time spent away is not taken as one huge delta on the next
			// tick.
			resetTimer();
			subState = 0;
			nextState = STATE_LOADING;
			return;
		}
		
		// Event 0 stops the sound and calls Wall.stopSound(). A pause is only requested
		// while nothing is loading. It is shown on the next tick if the game is running then.
		if (event == 0) {
			// Menu.heldKey is cleared in the list, extra and menu states and whenever the overlay
			// is open. During play it is left as it is.
			if (state == STATE_LIST || state == STATE_EXTRA)
				Menu.heldKey = 0;
			flags[F_MUSIC] = 0;
			if (state == STATE_MENU)
				Menu.heldKey = 0;
			if (overlayActive)
				Menu.heldKey = 0;
			Wall.stopSound();
			
			if (state != STATE_LOADING && !loading) {
				pauseRequested = true;
			}
			
			Device.stopSound();
			return;
		}
		
		if (event == 1) {
			if (panel != null)
				panel.hook(7);
			
			resetTimer();
			
			// Music is marked to restart (F_MUSIC 1) on ordinary menu screens and in the panel. On
			// pause, options, title, language and exit it stays at the 0 set by event 0.
			if ((state == STATE_MENU && screenIndex != SCREEN_PAUSE
					&& screenIndex != SCREEN_OPTIONS && screenIndex != SCREEN_TITLE
					&& screenIndex != SCREEN_LANGUAGE
					&& screenIndex != SCREEN_EXIT) || state == STATE_PANEL)
				flags[F_MUSIC] = 1;
			
			// Coming back from these states sets startPending, so the main menu starts its music
			// once when it is next shown, and the event handling ends here.
			if (state == STATE_SPLASH || state == STATE_LIST || state == STATE_PANEL || state == STATE_NOTICE || state == STATE_LOADING) {
				startPending = true;
				flags[F_MUSIC] = 1;
				return;
			}
		} else if (event == 3) {
			saveGame();
			return;
		} else if (event == 5) {
			nextState = STATE_PANEL;
			// Event 5 opens the panel, with the main menu recorded as the place to go when the
			// panel finishes.
			flags[PANEL_STATE] = STATE_MENU;
			flags[PANEL_SCREEN] = SCREEN_MAIN_MENU;
		}
	}
	
	/**
	 * A single score table whose only title is text 66.
	 */
	public final String[][] scoreTableTitles() {
		return new String[][] { { Device.text(66) } };
	}
	
	/**
	 * Plain decimal text, so 1500 becomes "1500".
	 */
	public final String formatScore(int value) {
		return value+""; 
	}

	// frees the menu resources except the in-game screens
	private static void releaseMenus() {
		// Frees both backdrops and drops every screen except pause, game over, game complete and
		// quit game. Both backdrops must already be built, which means initGameScreens has run.
		// Loading substate 7 rebuilds the dropped screens on the way back from the extra pages.
		bgSmall.free();
		bgSmall = null;
		bgLarge.free();
		bgLarge = null;
		for (int i = 0; i < SCREEN_COUNT; i++) {
			if (i != SCREEN_PAUSE && i != SCREEN_GAME_OVER && i != SCREEN_GAME_COMPLETE && i != SCREEN_QUIT_GAME) {
				screens[i] = null;
			}
		}
	}

	/**
	 * Ticks closer than 25 ms to the last accepted tick return early, after only key repeat and
	 * pause handling. lastTick is not moved, so a call at 10 ms is skipped and the next call at 30
	 * ms gets a delta of 30.
	 */
	public final void update(int tick) {
		// GameMIDlet.repeatMenuKey() runs each tick except during play with no overlay.
		if (state != STATE_GAME_ACTIVE || overlayActive) {
			GameMIDlet.repeatMenuKey();
		}
		// A pause request is handled before the throttle, so it is taken on any call. It waits
		// while loading, and it is dropped without effect outside active play.
		if (pauseRequested && state != STATE_LOADING && !loading) {
			if (state == STATE_GAME_ACTIVE && !overlayActive) {
				setScreen(SCREEN_PAUSE, true);
			}
			pauseRequested = false;
		}
		int delta;
		if ((delta = (int) ((now = System.currentTimeMillis()) - lastTick)) < 25) {
			return;
		}
		lastTick = now;
		// An open overlay freezes everything else: no state change, no playTime and no game update
		// until it closes.
		if (overlayActive) {
			overlay.update(delta);
			return;
		}
		playTime += delta;
		// Case -1 leaves the labelled block, which skips the state switch itself. The cases below
		// fall through on purpose in chains. For example, a game start without loaded data sets
		// loading substate 1 and then runs the splash, loading and panel resets before the break.
		changeState: {
			switch (nextState) {
				case -1:
					break changeState;
				case STATE_GAME_ACTIVE:
					// A resumed game (returnFromGame) restarts Wall.sound looping, and a fresh
					// entry stops the sound. In gameMode 2, a fresh entry sets up the level at
					// currentLevel and copies lives and score back. This is also how the next
					// level begins after a clear, because update has already incremented
					// currentLevel. flashFrame makes the next paint fill the screen once.
					if (gameLoaded) {
						if (returnFromGame) {
							Wall.stopSound();
						}
						Device.clearButtons();
						flags[F_MUSIC] = 1;
						if (returnFromGame) {
							Device.playSound(Wall.sound, -1);
						} else {
							Device.stopSound();
						}
						if (gameMode == 2 && !returnFromGame) {
							Wall.setLevel(currentLevel);
							Wall.startLevel();
							lives = Wall.lives;
							score = Wall.score;
							flashFrame = true;
						}
						Device.showButton(9, 0);
						returnFromGame = false;
						break;
					}
					// game data not loaded yet: load it first
					subState = 1;
					nextState = STATE_LOADING;
				// Entering splash or notice restarts the 3000 ms count in tickFlow and clears keys
				// held from the previous screen.
				case STATE_SPLASH:
				case STATE_NOTICE:
					elapsed = 0;
					inputFlags = 0;
				case STATE_LOADING:
					flags[F_PROGRESS] = 0;
					Device.clearButtons();
				case STATE_PANEL:
					Device.stopSound();
					flags[F_MUSIC] = 1;
					break;
				case STATE_MENU:
					// Leaving play for a menu saves the game progress first.
					if (state == STATE_GAME_ACTIVE) {
						saveGame();
					}
					break;
				case STATE_LIST:
					Device.stopSound();
					flags[F_MUSIC] = 1;
					Device.clearButtons();
					// The bar is shown at 50 and 100 and then hidden. listPanel.built is cleared
					// so the list is prepared again.
					setLoading(true, 50);
					listPanel.built = false;
					// stats[3] becomes 1 only when stats[0] is 1, and 0 otherwise.
					if (HighScores.stats[0] != 1) {
						HighScores.stats[3] = 0;
					} else {
						HighScores.stats[3] = 1;
					}
					setLoading(true, 100);
					setLoading(false, 0);
					Device.playSound(65543, -1);
					// F_MUSIC 2 records that playSound has been called, so the menu checks do not
					// start the sound again.
					flags[F_MUSIC] = 2;
					break;
				case STATE_EXTRA:
					// Nothing is built when resource 5 is missing. extraAvailable comes from the
					// same check at startup, so update and paint then do nothing in this state.
					if (Device.resource(5) != null) {
						Device.stopSound();
						flags[F_MUSIC] = 1;
						Device.clearButtons();
						setLoading(true, 50);
						// Menus are released only on the first visit, while extraUnseen is still
						// set.
						if (extraUnseen) {
							releaseMenus();
						}
						ExtraPages.init();
						Device.defineButton(34, 91, null, 0);
						String[] links = ExtraPages.readLinks();
						ExtraPages.build(ExtraPages.area[1], ExtraPages.area[3], ExtraPages.area[0], ExtraPages.area[2], links, 34, 5);
						setLoading(true, 100);
						setLoading(false, 0);
					}
					break;
				default:
					break;
			}
			// When the state changes while on the language screen, texts are reloaded for
			// Device.languageIndex(). This replaces the preview that input() loaded for the
			// highlighted entry.
			if (Device.languages().length > 1 && state == STATE_MENU && screenIndex == SCREEN_LANGUAGE) {
				Device.loadTexts(Device.languages()[Device.languageIndex()][1]);
			}
			// The state takes effect here, and resetTimer keeps the time spent on setup out of the
			// next delta.
			state = nextState;
			nextState = -1;
			System.gc();
			resetTimer();
		}
		// setScreen also sets nextState to STATE_MENU, so the state switch above and the screen
		// switch here happen in the same tick.
		if (pendingScreen != -1 && state == STATE_MENU) {
			screenIndex = pendingScreen;
			screens[screenIndex].show();
			pendingScreen = -1;
			switch (screenIndex) {
				case SCREEN_MAIN_MENU:
					if (startPending) {
						startPending = false;
						Device.playSound(65543, -1);
					}
					break;
				// The options screen hides the loading bar and then falls through to the same
				// panel.hook(6) as pause.
				case SCREEN_OPTIONS:
					setLoading(false, 0);
				case SCREEN_PAUSE:
					panel.hook(6);
					break;
				default:
					break;
			}
			// Title and language screens leave the sound alone. Pause, options, language menu,
			// reset, 35, quit game and exit stop it and mark a restart as wanted. All other
			// screens start the music if it is marked.
			if (screenIndex != SCREEN_TITLE && screenIndex != SCREEN_LANGUAGE) {
				if (screenIndex != SCREEN_PAUSE && screenIndex != SCREEN_OPTIONS && screenIndex != SCREEN_LANGUAGE_MENU
						&& screenIndex != SCREEN_RESET && screenIndex != 35 && screenIndex != SCREEN_QUIT_GAME
						&& screenIndex != SCREEN_EXIT) {
					if (flags[F_MUSIC] == 1) {
						Device.playSound(65543, -1);
						flags[F_MUSIC] = 2;
					}
				} else {
					Device.stopSound();
					flags[F_MUSIC] = 1;
				}
			}
		}
		// cheat code: a fixed sequence of eight keys, taken once the message box exists
		if (keyBuffer == 1719961126 && !codeEntered && overlay != null) {
			// The overlay is only created in loading substate 4, so a matching buffer waits until
			// then. Once codeEntered is set, saveGame writes nothing and game-over scores stay out
			// of the high score table.
			keyBuffer = 0;
			codeEntered = true;
			showMessage(Device.text(7));
		}
		switch (state) {
			case STATE_LOADING: {
				int progress = flags[F_PROGRESS];
				// Each tick does the work tied to the current progress value and then raises the
				// progress by a fixed step. The final step requests the next state, which is
				// applied at the start of the following tick. Math.min holds the progress at 100
				// until then.
				switch (subState) {
					// Startup: work is done at 0, 20, 40, 60, 80 and 100, one step per tick, so it
					// takes six ticks.
					case 0:
						if (progress == 0) {
							menuLayout = 0;
						} else if (progress == 20) {
							// images[0] is the splash picture that paint centres in STATE_SPLASH.
							// tickFlow drops it when the splash ends.
							images = new Image[imageCount];
							images[0] = Device.image(65537);
							// The "s" record holds an int sound level, then an int language index
							// only when several languages exist. The sound level defaults to 3
							// before reading. A failed read is ignored and keeps whatever was read
							// so far, and F_CONFIGURED is set whenever the record exists.
							byte[] data = Device.readRecord("s");
							Device.setSoundLevel(3);
							if (data != null) {
								try {
									DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
									Device.setSoundLevel(stream.readInt());
									if (Device.languages().length > 1) {
										Device.chooseLanguage(stream.readInt());
									}
								} catch (Exception _ex) {
								}
								flags[F_CONFIGURED] = 1;
							}
							// Resource 7 also counts as configured, which skips the first-run
							// language screen.
							if (Device.resource(7) != null) {
								flags[F_CONFIGURED] = 1;
							}
							try {
								Backdrop.makeStartBackdrop();
							} catch (Exception _ex) {
							}
							extraAvailable = Device.resource(5) != null;
							backdrop = new Backdrop(Backdrop.loadImages(new int[] { 196613 }), true);
							titleImage = Device.image(65538);
							new TextStyle(Menu.itemFont, 16777215);
							new TextStyle(Menu.titleFont, 16777215);
							initButtons();
							Wall.createBricks();
							Wall.resetLevel();
						} else if (progress == 40) {
							byte[] data;
							// Fields are read in exactly the order saveGame writes them: eleven
							// Wall counters, gameTime, bonus, two flag bytes, then currentLevel,
							// score and lives. A short record stops at the first missing field,
							// and the fields before it keep their new values.
							if ((data = Device.readRecord("g")) != null) {
								try {
									DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
									Wall.gamesStarted = stream.readInt();
									Wall.gamesLost = stream.readInt();
									Wall.ballsLost = stream.readInt();
									Wall.bricksBroken = stream.readInt();
									Wall.ballsLaunched = stream.readInt();
									Wall.paddleHits = stream.readInt();
									Wall.wallBounces = stream.readInt();
									Wall.bestScore = stream.readInt();
									Wall.pointsTotal = stream.readInt();
									Wall.levelsCleared = stream.readInt();
									Wall.restarts = stream.readInt();
									gameTime = stream.readInt();
									bonus = stream.readInt();
									firstTime = stream.readByte() == 1;
									extraUnseen = stream.readByte() == 1;
									currentLevel = stream.readInt();
									score = stream.readInt();
									lives = stream.readInt();
								} catch (IOException _ex) {
								}
							}
						} else if (progress == 60) {
							WallView.setSize(Device.width(), Device.height());
						} else if (progress == 80) {
							initStartScreens();
							initPanelLayout();
						} else if (progress == 100) {
							// A first run with several languages and no saved settings shows the
							// language list. Otherwise panel.hook(2) may put the panel first, with
							// the title recorded as its destination and panelPending sending its
							// exit through substate 8.
							if (Device.languages().length > 1 && flags[F_CONFIGURED] == 0) {
								setScreen(SCREEN_LANGUAGE, true);
							} else if (panel.hook(2)) {
								flags[PANEL_SCREEN] = SCREEN_TITLE;
								flags[PANEL_STATE] = STATE_MENU;
								nextState = STATE_PANEL;
								panelPending = true;
							} else {
								setScreen(SCREEN_TITLE, true);
							}
							inputFlags = 0;
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 20);
						return;
					// Entered from the STATE_GAME_ACTIVE case of the state switch while gameLoaded
					// is false. It takes eleven ticks, then that case runs again and does the real
					// game entry.
					case 1:
						if (progress != 0) {
							if (progress > 0 && progress <= 90) {
								// Progress 10 to 90 maps to WallView.loadStep(0) through
								// loadStep(8). At 100 the game is marked loaded and started.
								WallView.loadStep(progress / 10 - 1);
							} else if (progress == 100) {
								gameLoaded = true;
								nextState = STATE_GAME_ACTIVE;
							}
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 10);
						return;
					// Stays on the loading screen without advancing the progress.
					case 2:
						return;
					// saveSettings at 50 clears F_DIRTY, so unless something sets it again, the
					// step at 100 goes straight to the main menu through setScreen.
					case 3:
						if (progress == 25) {
							saveGame();
						} else if (progress == 50) {
							saveSettings();
						} else if (progress == 100) {
							if (flags[F_DIRTY] == 1) {
								gotoSubState(STATE_MENU, SCREEN_MAIN_MENU);
							} else {
								setScreen(SCREEN_MAIN_MENU, true);
							}
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 25);
						return;
					// Runs after the notice screen, through tickFlow. Progress 0 and 25 do no
					// work, 50 creates the overlay box, 75 builds the game screens with layout 3,
					// and 100 opens the main menu.
					case 4:
						if (progress != 25) {
							if (progress == 50) {
								overlay = new Menu();
								overlay.init(2, 1, 1);
								overlay.setColor(16777215);
							} else if (progress == 75) {
								menuLayout = 3;
								initGameScreens();
							} else if (progress == 100) {
								setScreen(SCREEN_MAIN_MENU, true);
							}
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 25);
						return;
					// Resumes play without a state change: at 100 it sets state directly, clears
					// nextState and forces a full redraw. It ends with break instead of return,
					// which then reaches the return after the inner switch.
					case 5:
						if (progress == 0) {
							Device.clearButtons();
						} else if (progress == 100) {
							nextState = -1;
							WallView.redrawAll = true;
							WallView.repaintAll();
							state = STATE_GAME_ACTIVE;
							returnFromGame = false;
							Device.showButton(9, 0);
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 25);
						break;
					// Runs after leaving the extra pages. The entry is marked seen at 25, so
					// extraSlot() now gives slot 1. The rebuild at 50 therefore places the extra
					// entry at 8, and select(8) highlights it. Without resource 5 the progress
					// does not advance.
					case 7:
						if (Device.resource(5) != null) {
							if (progress == 25) {
								markExtraSeen();
							} else if (progress == 50) {
								initStartScreens();
								initPanelLayout();
								initGameScreens();
							} else if (progress == 100) {
								setScreen(SCREEN_MAIN_MENU, true);
								screens[SCREEN_MAIN_MENU].select(8);
							}
							flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 25);
							return;
						}
						break;
					// Finishes a panel that was shown during startup. The layouts are rebuilt, the
					// recorded destination is used, and both PANEL slots go back to -1.
					case 8:
						if (progress == 25) {
							initPanelLayout();
						} else if (progress == 50) {
							initGameScreens();
						} else if (progress == 100) {
							panelPending = false;
							if (flags[PANEL_STATE] == STATE_MENU) {
								setScreen(flags[PANEL_SCREEN], true);
							} else {
								nextState = flags[PANEL_STATE];
							}
							flags[PANEL_SCREEN] = -1;
							flags[PANEL_STATE] = -1;
						}
						flags[F_PROGRESS] = Math.min(100, flags[F_PROGRESS] + 25);
						return;
					default:
						break;
				}
				return;
			}
			case STATE_MENU: {
				if (state == STATE_MENU && screenIndex != SCREEN_TITLE && screenIndex != SCREEN_LANGUAGE
						&& screenIndex != SCREEN_PAUSE && screenIndex != SCREEN_OPTIONS
						&& screenIndex != SCREEN_LANGUAGE_MENU && screenIndex != SCREEN_RESET
						&& screenIndex != SCREEN_QUIT_GAME && screenIndex != SCREEN_EXIT && pendingScreen == -1
						&& flags[F_MUSIC] == 1) {
					Device.playSound(65543, -1);
					flags[F_MUSIC] = 2;
				}
				// A non-null result is a pair: result[0] is the kind and result[1] the action. For
				// kind 1, an action from 1 to 37 opens that screen, so the main menu entry with
				// action 8 opens SCREEN_HELP. Larger values are commands.
				int[] result;
				if ((result = screens[screenIndex].update(GameMIDlet.instance().frameTime())) != null) {
					if (screenIndex == SCREEN_LANGUAGE) {
						// Makes the next paint cover the menu with white once.
						blankFrame = true;
					}
					if (result[0] == 1) {
						int action;
						if ((action = result[1]) > 0 && action < SCREEN_COUNT) {
							setScreen(action, true);
						}
						if (action == 103) {
							nextState = STATE_LIST;
						}
						if (Device.resource(5) != null && action == 104) {
							nextState = STATE_EXTRA;
						}
						if (action == 212) {
							flags[PANEL_STATE] = STATE_MENU;
							flags[PANEL_SCREEN] = SCREEN_MAIN_MENU;
							panel.hook(4);
							nextState = STATE_PANEL;
						}
						// Action 106 is the sound choice in pause or options. The choice index
						// becomes the sound level, a sample is played, and F_DIRTY marks the
						// settings as unsaved until a later transition saves them.
						if (action == 106) {
							Device.setSoundLevel(screens[screenIndex].choice());
							Device.playSound(65544, 1);
							flags[F_DIRTY] = 1;
							updateSoundIcons();
						}
						if (Device.languages().length > 1) {
							// Action 100 confirms the first-run language. All screens and texts
							// are rebuilt under the bar at 0, 50, 75 and 100, and the settings are
							// saved.
							if (action == 100) {
								Device.clearButtons();
								setLoading(true, 0);
								Device.chooseLanguage(screens[SCREEN_LANGUAGE].selected());
								initButtons();
								initStartScreens();
								setLoading(true, 50);
								saveSettings();
								initPanelLayout();
								initGameScreens();
								setLoading(true, 75);
								WallView.loadTexts();
								setLoading(true, 100);
								setLoading(false, 0);
								if (panel.hook(2)) {
									flags[PANEL_SCREEN] = SCREEN_TITLE;
									flags[PANEL_STATE] = STATE_MENU;
									panelPending = true;
									nextState = STATE_PANEL;
								} else {
									setScreen(SCREEN_TITLE, true);
								}
							}
							// Action 101 changes the language from options. The main menu keeps
							// its selection across the rebuild.
							if (action == 101) {
								Device.clearButtons();
								setLoading(true, 0);
								Device.chooseLanguage(screens[SCREEN_LANGUAGE_MENU].selected());
								initButtons();
								setLoading(true, 50);
								int selection = 0;
								if (screens[SCREEN_MAIN_MENU] != null) {
									selection = screens[SCREEN_MAIN_MENU].selected();
								}
								initPanelLayout();
								initGameScreens();
								screens[SCREEN_MAIN_MENU].select(selection);
								setLoading(true, 100);
								WallView.loadTexts();
								// The target screen is 5, so gotoSubState leaves the progress at
								// 100 from setLoading and the transition acts on its first tick.
								gotoSubState(STATE_MENU, SCREEN_OPTIONS);
							}
						}
						// Action 201 starts play in gameMode 2 from the saved level, lives and
						// score, with combo and multiplier reset. panel.hook(3) can send the
						// player through the panel first, with the game recorded as the
						// destination.
						if (action == 201) {
							gameMode = 2;
							Wall.combo = 0;
							Wall.multiplier = 1;
							nextState = STATE_GAME_ACTIVE;
							startedNewGame = true;
							Wall.lives = lives;
							Wall.score = score;
							Wall.startLevel();
							if (panel.hook(3)) {
								if (nextState == STATE_MENU) {
									flags[PANEL_SCREEN] = pendingScreen;
								}
								flags[PANEL_STATE] = nextState;
								nextState = STATE_PANEL;
							}
						}
						if (action == 210) {
							saveGame();
							setScreen(SCREEN_MAIN_MENU, true);
						}
						// Action 211 rebuilds the level and re-enters play with returnFromGame
						// cleared, so the entry code sets up currentLevel again.
						if (action == 211) {
							panel.hook(7);
							Wall.startLevel();
							Wall.buildLevel();
							nextState = STATE_GAME_ACTIVE;
						}
						// Action 213 restarts from the first level with 3 lives and counts one
						// more restart.
						if (action == 213) {
							currentLevel = 0;
							score = 0;
							lives = 3;
							Wall.restarts++;
							nextState = STATE_GAME_ACTIVE;
						}
						// Action 108 resumes from pause. returnFromGame makes the entry restart
						// Wall.sound and skip the level setup. Unsaved settings send it through a
						// transition, which saves them first.
						if (action == 108) {
							panel.hook(7);
							returnFromGame = true;
							WallView.resume();
							if (flags[F_DIRTY] == 1) {
								gotoSubState(STATE_GAME_ACTIVE, -1);
							} else {
								nextState = STATE_GAME_ACTIVE;
							}
						}
					}
					if (result[0] == 0) {
						int action;
						// Back goes to screenFlags[screenIndex], so SCREEN_HELP returns to 2 and
						// screen 9 returns to 8. From pause or options with unsaved settings it
						// goes through a transition, which saves them.
						if ((action = result[1]) == 5) {
							if (screenIndex != SCREEN_PAUSE && screenIndex != SCREEN_OPTIONS || flags[F_DIRTY] != 1) {
								setScreen(screenFlags[screenIndex], false);
							} else {
								gotoSubState(STATE_MENU, screenFlags[screenIndex]);
							}
						}
						if (action == 13) {
							setScreen(SCREEN_QUIT_GAME, true);
						}
						switch (screenIndex) {
							// Answer 2 turns on both sound levels at 3 if they were off. Any other
							// answer mutes both. In both cases a transition to the splash follows,
							// and it saves the settings.
							case SCREEN_TITLE:
								if (action == 2) {
									if (Device.soundLevel() == 0) {
										Device.setSoundLevel(3);
									}
									if (Device.secondLevel() == 0) {
										Device.setSecondLevel(3);
									}
									gotoSubState(STATE_SPLASH, -1);
								} else {
									if (Device.soundLevel() != 0 || Device.secondLevel() != 0) {
										Device.setSoundLevel(0);
										Device.setSecondLevel(0);
									}
									gotoSubState(STATE_SPLASH, -1);
								}
								updateSoundIcons();
								break;
							case SCREEN_MAIN_MENU:
								if (action == 6) {
									setScreen(SCREEN_EXIT, true);
								}
								break;
							case SCREEN_EXIT:
								if (action == 2) {
									// Answer 2 sets the exit flag on GameMIDlet.instance(). Any
									// other answer goes back to the main menu.
									GameMIDlet.instance().exitRequested = true;
									break;
								}
								setScreen(SCREEN_MAIN_MENU, false);
								break;
							// Answer 2 wipes the counters, progress and high scores and saves both
							// records. Answer 7 goes back to options.
							case SCREEN_RESET:
								if (action == 2) {
									Wall.clearCounters();
									gameTime = 0;
									firstTime = true;
									difficulty = -1;
									currentLevel = 0;
									score = 0;
									lives = 3;
									bonus = 0;
									listPanel.clear();
									saveSettings();
									saveGame();
									setScreen(SCREEN_MAIN_MENU, true);
								}
								if (action == 7) {
									setScreen(SCREEN_OPTIONS, true);
								}
								break;
							case SCREEN_GAME_OVER:
							case SCREEN_GAME_COMPLETE:
								if (action == 1) {
									setScreen(SCREEN_MAIN_MENU, true);
								}
								break;
							case SCREEN_QUIT_GAME:
								// Answer 2 leaves play for the main menu, through a transition if
								// settings are unsaved. Any other answer returns to the pause
								// screen.
								if (action == 2) {
									panel.hook(5);
									if (flags[F_DIRTY] == 1) {
										gotoSubState(STATE_MENU, SCREEN_MAIN_MENU);
										break;
									}
									setScreen(SCREEN_MAIN_MENU, true);
									break;
								}
								setScreen(SCREEN_PAUSE, true);
								break;
							default:
								break;
						}
					}
				}
				if (screenIndex == SCREEN_MAIN_MENU) {
					backdrop.move(delta);
					return;
				}
				break;
			}
			case STATE_SPLASH:
			case STATE_NOTICE:
				tickFlow(state);
				return;
			case STATE_GAME_ACTIVE:
				// gameTime counts every play tick. Wall.update gets at most 50 ms, so a 200 ms
				// tick advances the game by only 50 ms.
				gameTime += delta;
				if (!overlayActive) {
					Wall.update(Math.min(delta, 50));
				}
				// The message box opens, which freezes update until it is closed. Progress is
				// advanced and copied here, and setting nextState re-enters play so the next level
				// is set up. With score 1200 the title is text 84, then text 85, then "1200".
				if (Wall.levelCleared) {
					if (lastScore != Wall.score) {
						lastScore = Wall.score;
						levelTitle = Device.text(84) + Device.text(85) + Wall.score;
					}
					showMessage(levelTitle);
					currentLevel++;
					lives = Wall.lives;
					score = Wall.score;
					Wall.levelsCleared++;
					// Finishing the last level sets Wall.gameOver, so the end screen below is taken
					// in the same tick.
					if (currentLevel < LEVEL_COUNT) {
						nextState = STATE_GAME_ACTIVE;
					} else {
						Wall.gameOver = true;
					}
				}
				if (Wall.gameOver) {
					panel.hook(5);
					// The game-over screen is rebuilt each time so that it shows the current
					// score. Reaching LEVEL_COUNT shows the prepared completion screen instead.
					if (currentLevel < LEVEL_COUNT) {
						screens[SCREEN_GAME_OVER] = new Menu();
						screens[SCREEN_GAME_OVER].init(1, 2, 3);
						screens[SCREEN_GAME_OVER].setRow(0, 1, Device.text(6), null, -1);
						screens[SCREEN_GAME_OVER].setRow(1, 1, Device.text(85) + Wall.score, null, -1);
						screens[SCREEN_GAME_OVER].setButton(1, 0);
						screens[SCREEN_GAME_OVER].layOut(Device.width(), Device.height());
						setScreen(SCREEN_GAME_OVER, true);
					} else {
						setScreen(SCREEN_GAME_COMPLETE, true);
					}
					if (!codeEntered && gameMode == 2) {
						highScoreAchieved = Wall.score > HighScores.tables[0][0][0];
						int[] entry = new int[] { Wall.score };
						int[] stats = HighScores.stats;
						stats[2] = 0;
						// insert the score into the sorted table of the top scores
						int rank;
						// The score is entered only if it beats row 4, and ties go below existing
						// rows. rank is 1-based. Tracing table 900, 700, 500, 300, 100 with entry
						// 600: rows 4, 3 and 2 shift down, then 600 <= 700 stores it at index 2
						// and rank becomes 3. If no score is entered, rank is -1.
						if (entry[0] > HighScores.tables[0][4][0]) {
							int position = 6;
							for (int i = 4; i >= 0; i--) {
								if (entry[0] > HighScores.tables[0][i][0]) {
									HighScores.tables[0][i + 1] = HighScores.tables[0][i];
									position--;
									if (i == 0) {
										HighScores.tables[0][i] = entry;
										break;
									}
								}
								if (entry[0] <= HighScores.tables[0][i][0]) {
									HighScores.tables[0][i + 1] = entry;
									break;
								}
							}
							HighScores.save();
							rank = position;
						} else {
							rank = -1;
						}
						stats[4] = rank;
					}
					// Saved progress returns to the first level with 3 lives. It is written by the
					// next saveGame.
					if (gameMode == 2) {
						currentLevel = 0;
						score = 0;
						lives = 3;
					}
					return;
				}
				break;
			// State value 4 does nothing on a tick.
			case 4:
				return;
			case STATE_LIST:
				// A result of 1 from listPanel.update leaves the list for the main menu.
				if (listPanel.update(delta) == 1) {
					setScreen(SCREEN_MAIN_MENU, false);
					return;
				}
				break;
			case STATE_EXTRA:
				if (extraAvailable) {
					if (extraUnseen && state == STATE_EXTRA) {
						markExtraSeen();
					}
					GameMIDlet.repeatMenuKey();
					int result = 0;
					ExtraPages.time += delta;
					int exit;
					// With no URLs the pages exit at once. Otherwise wantedIndex picks a page, -1
					// picks the wait page and -2 picks the info page. A changed choice only swaps
					// in and shows the new page on that tick, and input reaches it from the next
					// tick on.
					if (ExtraPages.urls.length == 0) {
						exit = 2;
					} else {
						Menu page = null;
						if (ExtraPages.wantedIndex >= 0) {
							page = ExtraPages.pages[ExtraPages.wantedIndex];
						} else if (ExtraPages.wantedIndex == -1) {
							page = ExtraPages.waitPage;
						} else if (ExtraPages.wantedIndex == -2) {
							page = ExtraPages.infoPage;
						}
						if (ExtraPages.shownPage != null && ExtraPages.shownPage == page) {
							int[] selected;
							if ((selected = ExtraPages.shownPage.update(delta)) != null) {
								// Selecting on the info page returns to the entry it came from.
								// Any result on the wait page exits.
								if (ExtraPages.shownIndex < 0) {
									if (ExtraPages.shownIndex == -2) {
										ExtraPages.wantedIndex = ExtraPages.returnIndex;
									} else {
										result = 2;
									}
								} else if (selected[1] == ExtraPages.selectAction) {
									// "nolink" entries open an info page and remember the entry
									// index to come back to. Other entries start one background
									// thread, and ExtraPages.opening blocks a second thread until
									// it reports done.
									if ((ExtraPages.link = ExtraPages.urls[ExtraPages.shownIndex]).equals("nolink")) {
										ExtraPages.returnIndex = ExtraPages.shownIndex;
										ExtraPages.wantedIndex = -2;
									} else if (!ExtraPages.opening) {
										ExtraPages.opening = true;
										new Thread(new ExtraPages()).start();
									}
								} else {
									result = 2;
								}
							}
						} else {
							ExtraPages.shownIndex = ExtraPages.wantedIndex;
							ExtraPages.shownPage = page;
							page.show();
						}
						// Result 1 means the background thread set ExtraPages.opened, and the
						// pages are then left.
						if (ExtraPages.opening && ExtraPages.opened) {
							result = 1;
							ExtraPages.opening = false;
						}
						// Leaving resets the indices and drops every page and arrow reference.
						if (result != 0) {
							ExtraPages.shownIndex = 0;
							ExtraPages.wantedIndex = 0;
							Device.clearButtons();
							ExtraPages.shownPage = null;
							ExtraPages.pages = null;
							ExtraPages.waitPage = null;
							ExtraPages.infoPage = null;
							ExtraPages.leftArrow = null;
							ExtraPages.rightArrow = null;
						}
						exit = result;
					}
					// Leaving goes through loading substate 7, which rebuilds the released menus.
					if (exit != 0) {
						if (state == STATE_EXTRA) {
							flags[F_PROGRESS] = 0;
							subState = 7;
							nextState = STATE_LOADING;
							return;
						}
						setScreen(SCREEN_MAIN_MENU, false);
						return;
					}
				}
				break;
			case STATE_TRANSITION:
				// The first tick only sets the bar to 50. The next tick goes to the target state
				// or screen and saves the settings.
				if (flags[F_PROGRESS] == 0) {
					flags[F_PROGRESS] = 50;
					return;
				}
				if (flags[TRAN_STATE] == STATE_MENU) {
					setScreen(flags[TRAN_SCREEN], false);
				} else {
					nextState = flags[TRAN_STATE];
				}
				saveSettings();
				return;
			case STATE_PANEL: {
				int result;
				// A nonzero result ends the panel. Result 4 enables it, and saveSettings then
				// closes the store after writing. panelPending sends the exit through substate 8,
				// otherwise the recorded destination is used now.
				if ((result = panel.update(delta)) != 0) {
					panelEnabled = result == 4;
					if (panelPending) {
						flags[F_PROGRESS] = 0;
						subState = 8;
						nextState = STATE_LOADING;
						return;
					}
					panelPending = false;
					if (flags[PANEL_STATE] == STATE_MENU) {
						setScreen(flags[PANEL_SCREEN], true);
					} else {
						nextState = flags[PANEL_STATE];
					}
					flags[PANEL_SCREEN] = -1;
					flags[PANEL_STATE] = -1;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Each of these asks for one full-screen fill on the next paint and is cleared right after:
	 * white for blankFrame, WallView.flashColor() for flashFrame.
	 */
	private static boolean blankFrame = false;
	private static boolean flashFrame = false;

	/**
	 * Holds -1 while no change is pending. update applies it at the start of a tick.
	 */
	private static int nextState;
	public static int state;
	/**
	 * Selects the loading sequence used while state is STATE_LOADING.
	 */
	private static int subState;

	/**
	 * Indexed by the SCREEN constants and also by the plain indices 9, 11, 25 and 35. An entry
	 * stays null until it is built.
	 */
	private static Menu[] screens;
	// screen to return to on "back"
	private static int[] screenFlags;
	public static int screenIndex;
	/**
	 * Holds -1 when no screen is waiting to be shown.
	 */
	private static int pendingScreen;

	private static Menu overlay;
	private static boolean overlayActive;
	private static int overlayX = 0;
	private static int overlayY = 0;
	
	public static final Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	private static final int imageCount = 2;

	private static Image[] images;
	/**
	 * A bit mask of the F_ values below. Holding left and fire together gives 1 | 16 = 17.
	 */
	private static int inputFlags;
	private static final int F_LEFT = 1;
	private static final int F_RIGHT = 2;
	private static final int F_UP = 4;
	private static final int F_DOWN = 8;
	private static final int F_FIRE = 16;

	private static HighScores listPanel;
	private static Panel panel;
	private static boolean panelPending;

	
	private static int elapsed;

	private static final int STATE_LOADING = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_SPLASH = 2;
	private static final int STATE_GAME_ACTIVE = 3;
	private static final int STATE_LIST = 5;
	private static final int STATE_EXTRA = 6;
	private static final int STATE_TRANSITION = 7;
	private static final int STATE_PANEL = 8;
	private static final int STATE_NOTICE = 9;

	/**
	 * F_MUSIC is 0 after a stop, 1 when a start is wanted and 2 once playSound has run. F_PROGRESS
	 * is the bar value from 0 to 100. F_CONFIGURED is 1 when settings were found, and F_DIRTY is 1
	 * when settings are unsaved. The TRAN and PANEL slots hold a target state and screen, or -1.
	 */
	private static final int F_MUSIC = 0;
	private static final int F_PROGRESS = 1;
	private static final int F_CONFIGURED = 2;
	private static final int F_DIRTY = 3;
	private static final int TRAN_STATE = 4;
	private static final int TRAN_SCREEN = 5;
	private static final int PANEL_STATE = 6;
	private static final int PANEL_SCREEN = 7;

	private static final int SCREEN_LANGUAGE = 0;
	private static final int SCREEN_TITLE = 1;
	private static final int SCREEN_MAIN_MENU = 2;
	private static final int SCREEN_EXIT = 3;
	private static final int SCREEN_PAUSE = 4;
	private static final int SCREEN_OPTIONS = 5;
	private static final int SCREEN_LANGUAGE_MENU = 6;
	private static final int SCREEN_HELP = 8;
	private static final int SCREEN_INFO = 13;
	private static final int SCREEN_RESET = 18;
	private static final int SCREEN_GAME_OVER = 26;
	private static final int SCREEN_GAME_COMPLETE = 27;
	private static final int SCREEN_NOTICE = 34;
	private static final int SCREEN_QUIT_GAME = 37;
	private static final int SCREEN_COUNT = 38;

	/**
	 * currentLevel runs from 0 to 59. Clearing the level with index 59 ends in the completion
	 * screen.
	 */
	private static final int LEVEL_COUNT = 60;

	private static boolean panelEnabled = false;

	private static int[] flags = new int[8];
	/**
	 * Stays -1 until action 201 sets it to 2. High scores and progress resets apply only in mode
	 * 2.
	 */
	public static int gameMode = -1;

	/**
	 * Stored in the "g" record. While it is set, closing the message box does not save settings.
	 */
	private static boolean firstTime = true;

	private static boolean extraUnseen = true;
	/**
	 * Once set, later game starts skip loading substate 1.
	 */
	private static boolean gameLoaded;

	public static int currentLevel;
	private static int difficulty = -1;

	private static Backdrop backdrop;
	private static Image titleImage;
	
	private static Backdrop bgLarge;
	private static Backdrop bgSmall;
	
	private static boolean returnFromGame;

	// number of reserved bytes in the settings record
	private static int saveSlots = 1;

	/**
	 * playTime adds up all ticks that are not frozen by an overlay. gameTime adds only play ticks
	 * and is stored in "g".
	 */
	private static int playTime;
	private static int gameTime;

	private static int bonus;

	private static boolean highScoreAchieved = false;

	/**
	 * The saved progress, copied to and from Wall when play starts and at level ends.
	 */
	private static int lives = 3;
	private static int score;
	public static boolean codeEntered = false;
	private static int keyBuffer;

	private static boolean startPending = false;

	/**
	 * Passed as the third init argument to several menus. It is 0 during startup and 3 from
	 * loading substate 4.
	 */
	private static int menuLayout;

	private static boolean pauseRequested;

	/**
	 * Restarts the frame clock and lastTick together, so the next delta is measured from now.
	 */
	public static final void resetTimer() {
		GameMIDlet.instance().restartFrameClock();
		lastTick = System.currentTimeMillis();
	}

	/**
	 * Only records the target. The state and screen switch happen at the start of the next tick in
	 * update(). With a transition, the target screen's startTransition() is called now, if it
	 * already exists.
	 */
	private static final void setScreen(int screenIndex, boolean transition) {
		nextState = STATE_MENU;
		pendingScreen = screenIndex;
		if (pendingScreen != -1 && transition && screens != null
				&& screens[pendingScreen] != null)
			screens[pendingScreen].startTransition();
	}

	/**
	 * Splash and notice each last 3000 ms of frame time or until a key sets inputFlags. The splash
	 * moves on to the notice and drops its picture, and the notice starts loading substate 4. Both
	 * counters are reset when each screen is entered, so the notice gets its own full wait.
	 */
	private static final void tickFlow(int state) {
		elapsed += GameMIDlet.instance().frameTime();
		// A F_MUSIC of 1 means the sound should start at the next chance. It becomes 2 once
		// Device.playSound has been called, so the start is not repeated.
		if (state != STATE_SPLASH && flags[F_MUSIC] == 1) {
			Device.playSound(65543, -1);
			flags[F_MUSIC] = 2;
		}
		if (elapsed >= 3000 || inputFlags != 0) {
			if (state == STATE_SPLASH) {
				images[0] = null;
				nextState = STATE_NOTICE;
				return;
			}
			Device.stopSound();
			flags[F_MUSIC] = 1;
			subState = 4;
			nextState = STATE_LOADING;
		}
	}

	/**
	 * screen == 5 leaves the progress as it is. Otherwise the transition starts at 0 and spends
	 * one extra tick setting 50 before it acts.
	 */
	private static final void gotoSubState(int state, int screen) {
		flags[TRAN_STATE] = state;
		flags[TRAN_SCREEN] = screen;
		if (screen != 5) {
			flags[F_PROGRESS] = 0;
		}
		nextState = STATE_TRANSITION;
	}

	/**
	 * The choice is 0 when sound is off and 1 otherwise. It is applied to whichever of the options
	 * and pause menus exist.
	 */
	private static final void updateSoundIcons() {
		int choice = Device.soundLevel() == 0 ? 0 : 1;
		Menu menu;
		if ((menu = screens[SCREEN_OPTIONS]) != null)
			menu.setChoice(choice);
		// On a start with saved settings the title comes before the game screens are built.
		if ((menu = screens[SCREEN_PAUSE]) != null)
			menu.setChoice(choice);
	}

	/**
	 * The layout must match what loading reads at progress 20. The store is kept open during the
	 * write and afterwards only while the panel is disabled. Clearing F_DIRTY ends the need for a
	 * saving transition.
	 */
	private static final void saveSettings() {
		Device.keepStoreOpen(true);
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(bstream);
		try {
			stream.writeInt(Device.soundLevel());
			if (Device.languages().length > 1)
				stream.writeInt(Device.languageIndex());

			for (int i = 0; i < saveSlots; i++)
				stream.writeByte(0);
		} catch (Exception _ex) {
		}
		Device.writeRecord("s", bstream.toByteArray());
		flags[F_DIRTY] = 0;
		Device.keepStoreOpen(!panelEnabled);
	}

	/**
	 * The loading flag overrides every state with only the bar. Each state draws its own view, and
	 * the message box is drawn last at overlayX, overlayY.
	 */
	public final void paint(Graphics graphics) {
		if (loading) {
			drawLoading(graphics);
			return;
		}
		
		switch (state) {
			case STATE_LOADING:
				drawLoading(graphics);
				break;
			
			case STATE_MENU:
				screens[screenIndex].paint(graphics, 0, 0);
				if (blankFrame) {
					blankFrame = false;
					int color = graphics.getColor();
					graphics.setColor(16777215);
					graphics.setClip(0, 0, Device.width(), Device.height());
					graphics.fillRect(0, 0, Device.width(), Device.height());
					graphics.setColor(color);
				}
				break;
			
			case STATE_SPLASH: {
				int width = Device.width();
				int height = Device.height();
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, width, height);
				if (images[0] != null)
					graphics.drawImage(images[0], width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}
			
			case STATE_GAME_ACTIVE:
				WallView.paint(graphics, Device.width(), Device.height());
				
				if (flashFrame) {
					try {
						Thread.sleep(0);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					flashFrame = false;
					int color = graphics.getColor();
					graphics.setColor(WallView.flashColor());
					graphics.setClip(0, 0, Device.width(), Device.height());
					graphics.fillRect(0, 0, Device.width(), Device.height());
					graphics.setColor(color);
				}
				
				break;
			
			case STATE_LIST:
				if (listPanel.screen != null)
					listPanel.screen.paint(graphics, 0, 0);
				break;

			case STATE_EXTRA:
				if (extraAvailable) {
					Menu.paintBackground(graphics);
					if (ExtraPages.shownIndex < 0) {
						if (ExtraPages.shownIndex == -1)
							ExtraPages.waitPage.paint(graphics, 0, 0);
							
						if (ExtraPages.shownIndex == -2)
							ExtraPages.infoPage.paint(graphics, 0, 0);
					} else if (ExtraPages.shownPage != null) {
						// With more than one page, the page shifts right by the arrow width plus
						// 5. The arrows bob by ExtraPages.time / 120 % 5, which runs 0 to 4. At
						// time 1450 the offset is 2, so the left arrow is drawn at x 3 and the
						// right arrow at width minus 3.
						int x = 0;
						if (ExtraPages.pageCount > 1)
							x = ExtraPages.rightArrow.getWidth() + 5;
						ExtraPages.shownPage.paint(graphics, x, 0);
						if (ExtraPages.shownIndex > -1 && ExtraPages.pageCount > 1) {
							int offset = ExtraPages.time / 120 % 5;
							graphics.drawImage(ExtraPages.leftArrow, 5 - offset, Device.height() / 2,
									Graphics.VCENTER | Graphics.LEFT);
							graphics.drawImage(ExtraPages.rightArrow, Device.width() - 5 + offset, Device.height() / 2,
									Graphics.VCENTER | Graphics.RIGHT);
						}
					}
				}
				break;
			
			case STATE_PANEL:
				if (panel.enabled && panel.screen != null)
					panel.screen.paint(graphics, 0, 0);
				break;
			
			case STATE_NOTICE:
				screens[SCREEN_NOTICE].paint(graphics, 0, 0);
				break;
		}
		if (overlayActive)
			overlay.paint(graphics, overlayX, overlayY);
	}

	/**
	 * Options, the language menu and reset use the options colours. Help and info have their own
	 * colours, and every other screen uses the menu colours.
	 */
	public static void drawBackground(Graphics graphics) {
		int screen = screenIndex;
		int width = Device.width();
		int height = Device.height();
		int topColor = Theme.menuTop;
		int bottomColor = Theme.menuBottom;
		if (screen != SCREEN_LANGUAGE_MENU && screen != SCREEN_OPTIONS && screen != SCREEN_RESET) {
			if (screen == SCREEN_HELP) {
				topColor = Theme.helpTop;
				bottomColor = Theme.helpBottom;
			} else if (screen == SCREEN_INFO) {
				topColor = Theme.infoTop;
				bottomColor = Theme.infoBottom;
			} else if (screen == SCREEN_LANGUAGE_MENU) {
				topColor = Theme.languageTop;
				bottomColor = Theme.languageBottom;
			}
		} else {
			topColor = Theme.optionsTop;
			bottomColor = Theme.optionsBottom;
		}
		Menu.fillGradient(graphics, 0, 0, width, height, topColor, bottomColor, 2);
	}
	
	/**
	 * Picks the highlight in the same way as drawBackground, with 0xD96A05 for screens that have
	 * no theme entry.
	 */
	public static int backgroundColor() {
		int screen = screenIndex;
		int color = 0xD96A05;
		if (screen != SCREEN_LANGUAGE_MENU && screen != SCREEN_OPTIONS && screen != SCREEN_RESET) {
			if (screen == SCREEN_HELP) {
				color = Theme.helpHighlight;
			} else if (screen == SCREEN_INFO) {
				color = Theme.infoHighlight;
			} else if (screen == SCREEN_LANGUAGE_MENU) {
				color = Theme.languageHighlight;
			}
		} else {
			color = Theme.optionsHighlight;
		}
		return color;
	}	

	/**
	 * The bar is half the screen wide and at least 10 pixels high, centred. It has a 1-pixel
	 * frame, a 1-pixel gap and a proportional fill. On 240x320 it sits at 60,155 with size 120x10,
	 * and progress 40 fills 116*40/100 = 46 pixels. Subtraction binds tighter than >>, so barX is
	 * (width - barWidth) >> 1.
	 */
	private static void drawLoading(Graphics graphics) {
		int width = Device.width();
		int height = Device.height();
		int barWidth = width >> 1;
		int barHeight = Math.max(height >> 5, 10);
		int barX = width - barWidth >> 1;
		int barY = height - barHeight >> 1;
		int background;
		int foreground;
		// The first startup run (substate 0 without setLoading) draws black on white. Every other
		// run draws white on Theme.menuBottom.
		if (subState == 0 && !loading) {
			background = 16777215;
			foreground = 0;
		} else {
			background = Theme.menuBottom;
			foreground = 16777215;
		}
		graphics.setColor(background);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(foreground);
		graphics.fillRect(barX, barY, barWidth, barHeight);
		graphics.setColor(background);
		graphics.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
		graphics.setColor(foreground);
		graphics.fillRect(barX + 2, barY + 2, (barWidth - 4) * flags[F_PROGRESS] / 100,
				barHeight - 4);
	}

	// while set, only the progress bar is painted
	private static boolean loading;

	/**
	 * The flag makes the paint method draw only the progress bar. Device.paintNow() is called for
	 * each progress value set while loading is on.
	 */
	private static void setLoading(boolean loading, int progress) {
		DCWall2.loading = loading;
		flags[F_PROGRESS] = progress;
		if (DCWall2.loading) {
			Device.paintNow();
		}
	}

	/**
	 * Button 9 carries an image and code 9. Play shows it, and input opens the pause screen on it.
	 */
	private static final void initButtons() {
		Device.defineButton(0, 51, null, 0);
		Device.defineButton(1, 50, null, 0);
		Device.defineButton(2, 52, null, 0);
		Device.defineButton(3, 53, null, 1);
		Device.defineButton(5, 54, null, 2);
		Device.defineButton(6, 55, null, 3);
		Device.defineButton(7, 56, null, 2);
		Device.defineButton(8, 57, null, 4);
		Device.defineButton(9, 58, Device.image(65539), 2);
		Device.defineButton(13, 48, null, 2);
	}

	/**
	 * A new panel is created on every call. The high score list is created only once and never
	 * while it is on screen.
	 */
	private static final void initPanelLayout() {
		panel = Device.createPanel();
		panelEnabled = panel.enabled;
		if (state != STATE_LIST && listPanel == null)
			listPanel = Device.createHighScores();
	}

	/**
	 * Rebuilds every in-game menu and the back links used by screenFlags. It needs backdrop and
	 * panel, so initPanelLayout and the startup loading must come first.
	 */
	private static final void initGameScreens() {
		int yOff = 0;
		
		bgLarge = new Backdrop(Backdrop.loadImages(327683));
		bgSmall = new Backdrop(Backdrop.loadImages(327681));
		
		screens[SCREEN_MAIN_MENU] = new Menu();
		screens[SCREEN_MAIN_MENU].init(0, 13, menuLayout);
		screens[SCREEN_MAIN_MENU].setBackdrop(backdrop);
		screens[SCREEN_MAIN_MENU].setButton(0, 0);
		screens[SCREEN_MAIN_MENU].setButton(6, 1);

		String data;
		// The entry for action 212 is added only when panel.enabled is set. It also moves a later
		// slot-1 entry so the timing array is not set twice.
		if ((data = !panel.enabled ? null : Device.text(102)) != null) {
			screens[SCREEN_MAIN_MENU].setEntry(0, data, 212);
			screens[SCREEN_MAIN_MENU].setBlink(0, new int[] { 300, 300, 300, 300, 1000, 300 });
			yOff = 1;
		}
		
		// The extra entry sits in slot 1 before the first visit and in slot 8 after it, as
		// extraSlot decides. Only the top slot blinks, and only when the panel entry is absent.
		if (Device.resource(5) != null && extraSlot() == 0) {
			screens[SCREEN_MAIN_MENU].setEntry(1, Device.text(63), 104);
			if (yOff == 0)
				screens[SCREEN_MAIN_MENU].setBlink(1, new int[] { 300, 300, 300, 300, 1000, 300 });
		}
		
		screens[SCREEN_MAIN_MENU].setEntry(2, Device.text(43), 201);
		screens[SCREEN_MAIN_MENU].setEntry(6, Device.text(65), 103);
		screens[SCREEN_MAIN_MENU].setEntry(7, Device.text(46), 5);
		
		if (Device.resource(5) != null && extraSlot() == 1)
			screens[SCREEN_MAIN_MENU].setEntry(8, Device.text(63), 104);
		
		screens[SCREEN_MAIN_MENU].setEntry(10, Device.text(8), 8);
		screens[SCREEN_MAIN_MENU].setEntry(11, Device.text(30), 13);
		
		screens[SCREEN_MAIN_MENU].layOut(Device.width(), Device.height());
		
		screens[25] = new Menu();
		screenFlags[25] = SCREEN_MAIN_MENU;
		screens[25].init(1, 2, 1);
		
		screens[SCREEN_HELP] = new Menu();
		screenFlags[SCREEN_HELP] = SCREEN_MAIN_MENU;
		screens[SCREEN_HELP].init(0, 5, 1);
		screens[SCREEN_HELP].setTitle(Device.text(8), null);
		screens[SCREEN_HELP].setEntry(0, Device.text(9), 9);
		screens[SCREEN_HELP].setEntry(1, Device.text(11), 11);
		screens[SCREEN_HELP].setButton(0, 0);
		screens[SCREEN_HELP].setButton(5, 1);
		screens[SCREEN_HELP].layOut(Device.width(), Device.height());
		
		screens[9] = new Menu();
		screenFlags[9] = SCREEN_HELP;
		screens[9].init(1, 1, 0);
		screens[9].setTitle(Device.text(9), null);
		screens[9].setRow(0, 1, Device.text(10), null, -1);
		screens[9].setButton(5, 1);
		screens[9].layOut(Device.width(), Device.height());
		
		screens[11] = new Menu();
		screenFlags[11] = SCREEN_HELP;
		screens[11].init(1, 1, 0);
		screens[11].setTitle(Device.text(11), null);
		screens[11].setRow(0, 1, Device.text(12), null, -1);
		screens[11].setButton(5, 1);
		screens[11].layOut(Device.width(), Device.height());
		
		screens[SCREEN_INFO] = new Menu();
		screenFlags[SCREEN_INFO] = SCREEN_MAIN_MENU;
		screens[SCREEN_INFO].init(1, 4, 0);
		screens[SCREEN_INFO].setTitle(Device.text(30), null);
		if (panelEnabled) {
			screens[SCREEN_INFO].setRow(0, 1, Device.text(33), null, -1);
		} else {
			screens[SCREEN_INFO].setRow(0, 1, Device.text(31), null, -1);
		}
		screens[SCREEN_INFO].setRow(2, 1, Device.text(32), null, -1);
		screens[SCREEN_INFO].centreAcross();
		screens[SCREEN_INFO].setButton(5, 1);
		screens[SCREEN_INFO].layOut(Device.width(), Device.height());
		
		screens[SCREEN_EXIT] = new Menu();
		screens[SCREEN_EXIT].init(1, 1, menuLayout);
		screens[SCREEN_EXIT].setButton(2, 0);
		screens[SCREEN_EXIT].setButton(7, 1);
		screens[SCREEN_EXIT].setTitle(Device.text(59), null);
		screens[SCREEN_EXIT].setRow(0, 1, Device.text(36), null, -1);
		screens[SCREEN_EXIT].layOut(Device.width(), Device.height());
		
		screens[SCREEN_QUIT_GAME] = new Menu();
		screens[SCREEN_QUIT_GAME].init(1, 1, menuLayout);
		screens[SCREEN_QUIT_GAME].setButton(2, 0);
		screens[SCREEN_QUIT_GAME].setButton(7, 1);
		screens[SCREEN_QUIT_GAME].setTitle(Device.text(59), null);
		screens[SCREEN_QUIT_GAME].setRow(0, 1, Device.text(37), null, -1);
		screens[SCREEN_QUIT_GAME].layOut(Device.width(), Device.height());
		
		screens[SCREEN_PAUSE] = new Menu();
		screenFlags[SCREEN_PAUSE] = SCREEN_MAIN_MENU;
		screens[SCREEN_PAUSE].init(0, 11, 3);
		screens[SCREEN_PAUSE].setTitle(Device.text(34), null);
		screens[SCREEN_PAUSE].setButton(0, 0);
		screens[SCREEN_PAUSE].setButton(13, 1);
		screens[SCREEN_PAUSE].setEntry(0, Device.text(44), 108);
		addSoundOption(screens[SCREEN_PAUSE]);
		screens[SCREEN_PAUSE].layOut(Device.width(), Device.height());
		
		// keep the selection of the options menu when it is rebuilt
		int selection = 0;
		if (screens[SCREEN_OPTIONS] != null) {
			selection = screens[SCREEN_OPTIONS].selected();
		}
		screens[SCREEN_OPTIONS] = new Menu();
		screenFlags[SCREEN_OPTIONS] = SCREEN_MAIN_MENU;
		screens[SCREEN_OPTIONS].init(0, 9, 3);
		screens[SCREEN_OPTIONS].setTitle(Device.text(46), null);
		screens[SCREEN_OPTIONS].setButton(0, 0);
		screens[SCREEN_OPTIONS].setButton(5, 1);
		addSoundOption(screens[SCREEN_OPTIONS]);
		if (Device.languages().length > 1) {
			// With several languages, entry 7 opens the language menu (screen 6) and entry 8 the
			// reset screen. Otherwise reset moves up to entry 7.
			screens[SCREEN_OPTIONS].setEntry(7, Device.text(40), 6);
			screens[SCREEN_OPTIONS].setEntry(8, Device.text(41), 18);
		} else {
			screens[SCREEN_OPTIONS].setEntry(7, Device.text(41), 18);
		}
		screens[SCREEN_OPTIONS].layOut(Device.width(), Device.height());
		screens[SCREEN_OPTIONS].select(selection);
		
		screens[SCREEN_RESET] = new Menu();
		screens[SCREEN_RESET].init(1, 1, menuLayout);
		screens[SCREEN_RESET].setTitle(Device.text(41), null);
		screens[SCREEN_RESET].setButton(2, 0);
		screens[SCREEN_RESET].setButton(7, 1);
		screens[SCREEN_RESET].setRow(0, 1, Device.text(42), null, -1);
		screens[SCREEN_RESET].layOut(Device.width(), Device.height());
		
		if (Device.languages().length > 1) {
			String[][] languages = Device.languages();
			screens[SCREEN_LANGUAGE_MENU] = new Menu();
			screenFlags[SCREEN_LANGUAGE_MENU] = SCREEN_OPTIONS;
			screens[SCREEN_LANGUAGE_MENU].init(0, languages.length, menuLayout);
			screens[SCREEN_LANGUAGE_MENU].setTitle(Device.text(40), null);
			screens[SCREEN_LANGUAGE_MENU].setButton(0, 0);
			screens[SCREEN_LANGUAGE_MENU].setButton(5, 1);
			for (int i = 0; i < languages.length; i++) {
				screens[SCREEN_LANGUAGE_MENU].setEntry(i, languages[i][0], 101);
			}
			screens[SCREEN_LANGUAGE_MENU].layOut(Device.width(), Device.height());
		}
		
		// Only the completion screen is built here. The game-over screen is built in update at the
		// end of each game.
		screens[SCREEN_GAME_COMPLETE] = new Menu();
		screens[SCREEN_GAME_COMPLETE].init(1, 1, 3);
		screens[SCREEN_GAME_COMPLETE].setRow(0, 1, Device.text(5), null, -1);
		screens[SCREEN_GAME_COMPLETE].setButton(1, 0);
		screens[SCREEN_GAME_COMPLETE].layOut(Device.width(), Device.height());
		
		Device.clearButtons();
	}
	
	/**
	 * The screens and screenFlags arrays are allocated once and reused on rebuilds. titleImage
	 * must already be loaded, which happens at progress 20, before the call at 80.
	 */
	private static final void initStartScreens() {
		Menu s;
		if (screens == null)
			screens = new Menu[SCREEN_COUNT];

		if (screenFlags == null)
			screenFlags = new int[SCREEN_COUNT];

		if (Device.languages().length > 1) {
			String[][] featureMenu = Device.languages();
			s = screens[SCREEN_LANGUAGE] = new Menu();
			s.init(0, featureMenu.length, 3);
			s.setButton(0, 0);
			s.setBackdrop(Menu.startBackdrop);
			for (int i = 0; i < featureMenu.length; i++)
				s.setEntry(i, featureMenu[i][0], 100);

			Font mf = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				
			s.setFont(mf);
			s.layOut(Device.width(), Device.height());
		}

		s = screens[SCREEN_NOTICE] = new Menu();
		s.init(1, 1, 3);
		s.setRow(0, 1, Device.text(2), null, -1);
		
		Font intfont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		s.setFont(intfont);
		s.layOut(Device.width(), Device.height());
		
		s = screens[SCREEN_TITLE] = new Menu();
		s.init(1, 2, 3);
		s.setButton(2, 0);
		s.setButton(7, 1);
		
		Image[] gameLogo = { titleImage };
		
		s.setRow(0, 1, null, gameLogo, -1);
		
		s.setRow(1, 1, Device.text(35), null, -1);
		s.setBackdrop(Menu.startBackdrop);
		s.setColor(0);
		
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		s.setFont(font);
		s.layOut(Device.width(), Device.height());
		
	}

	// menu slot of the extra entry: top while it has not been visited yet
	private static int extraSlot() {
		if (extraUnseen)
			return 0;
		else
			return 1;
	}

	/**
	 * Only the first call does anything, and saveGame stores the change.
	 */
	private static void markExtraSeen() {
		if (extraAvailable) {
			if (extraUnseen) {
				extraUnseen = false;
				saveGame();
			}
		}
	}

	/**
	 * Writes in the order that loading reads at progress 40, then saves the settings as well.
	 * Nothing is written once the code has been entered.
	 */
	private static void saveGame() {
		if(!codeEntered){
			ByteArrayOutputStream bstream = new ByteArrayOutputStream();
			DataOutputStream stream = new DataOutputStream(bstream);
			try {
				stream.writeInt(Wall.gamesStarted);
				stream.writeInt(Wall.gamesLost);
				stream.writeInt(Wall.ballsLost);
				stream.writeInt(Wall.bricksBroken);
				stream.writeInt(Wall.ballsLaunched);
				stream.writeInt(Wall.paddleHits);
				stream.writeInt(Wall.wallBounces);
				stream.writeInt(Wall.bestScore);
				stream.writeInt(Wall.pointsTotal);
				stream.writeInt(Wall.levelsCleared);
				stream.writeInt(Wall.restarts);
				stream.writeInt(gameTime);
				stream.writeInt(bonus);
				stream.writeByte(firstTime ? 1 : 0);
				stream.writeByte(extraUnseen ? 1 : 0);
				stream.writeInt(currentLevel);
				stream.writeInt(score);
				stream.writeInt(lives);
			} catch (IOException _ex) {
			}
			Device.writeRecord("g", bstream.toByteArray());
			saveSettings();
		}
	}

	/**
	 * Adds a two-way choice in slot 4 that reports action 106, and preselects it from the current
	 * sound level.
	 */
	private static final void addSoundOption(Menu s2) {
		Menu s = s2;
		s.setChoiceEntry(4, Device.text(47), new String[] { Device.text(39), Device.text(38) }, 106);
		s.setChoice(Device.soundLevel() == 0 ? 0 : 1);
	}

	private static boolean extraAvailable;
	
	static {
		Font.getFont(0, 1, 8);
	}
	private static long now;
	/**
	 * The time of the last tick update accepted. Ticks within 25 ms of it are ignored.
	 */
	private static long lastTick;
	
}
