/*
 * Drives the intro, main menu, help text and bug-selection screens on its own thread. run loads
 * the images, starts the music and calls updateGame about every 66 ms; each call advances the
 * animation counters for the current screenState and repaints. keyPressed moves between states and
 * writes its results into the static fields playerBugs, gameMode, turnOver and quitRequested,
 * which the midlet's startup loop polls from another thread. paint shows a loading image until
 * imagesLoaded is set, then drawScene draws whichever scene screenState selects from the same
 * shared counters.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable
{
     private static Display display;
     private static Image backBuffer;
     private static Image loadingImage;

     private static Image logoImage;
     private static Image inImage;
     private static Image codeImage;

     private static Image titleImage;
     private static Image[] menuImages = new Image[4];

     private static Image mudTile;
     private static Image grassTile;
     private static Image fadedBackImage;
     private static Image[] bugImages = new Image[6];

     private static Image player1Image;
     private static Image player2Image;
     private static Image chooseBugImage;
     private static Image playerCountImage;
     private static Image[] bugSelectImages = new Image[3];

     /**
      * These are the slide positions of the three intro images; updateGame raises each by one
      * pixel per tick until it reaches a third of the screen height, or for the x offset just
      * under half the width.
      */
     private static int logoOffsetY = 0;
     private static int logoOffsetX = 0;
     private static int codeOffsetY = 0;

     /**
      * These are the x positions of the four grey vertical lines drawn over the intro,
      * re-randomised every third tick.
      */
     private static int[] lineXs = new int[4];
     /**
      * It starts above the firing threshold of 2, so the very first intro tick already scatters
      * the lines and spots.
      */
     private static int lightningTimer = 10;
     /**
      * This is the number of pixels all intro images are lifted by; it is set on a random firing
      * and cleared at the next one.
      */
     private static int shakeOffset = 0;

     /**
      * Four single-pixel points, each stored as {x, y}.
      */
     private static int[][] spots = new int[4][2];

     /**
      * frameSubTick halves the scroll speed: scrollOffset advances once every second tick, and on
      * reaching 65 it is reset in the same tick, so it stays within 0..64.
      */
     private static int frameSubTick = 0;
     private static int scrollOffset = 0;
     /**
      * A value of 0 means no quit fade. Once set to 1 it grows by 5 per tick and gives the width
      * of the black border drawn on each edge.
      */
     private static int fadeAlpha = 0;

     /**
      * This indexes titleYOffsets; a value of 0 holds the title still until a key ends the intro.
      */
     private static int titleIndex;
     /**
      * These are the title's y centres, one per tick: it drops from above the screen, rebounds a
      * few times and settles at 64, drawn 20 pixels higher; the last entry is held.
      */
     private static final int[] titleYOffsets =
     {
          -24, -14, -4, 4, 14, 24, 34, 44, 54, 64, 58, 52, 46, 40, 44, 48, 52, 56,
          60, 64, 61, 58, 55, 52,
          55, 58, 61, 64, 62, 60, 62, 64, 63, 64
     };
     
     /**
      * This indexes menuImages from 0 to 3; keyPressed treats the values as one player, two
      * players, help and quit.
      */
     static int menuSelection = 0;
     private static boolean imagesLoaded = false;
     /**
      * These flags are written by this canvas thread and polled by the midlet loop, hence
      * volatile. turnOver ends a menu visit, and quitRequested also ends the application.
      */
     static volatile boolean turnOver = false;
     static volatile boolean quitRequested = false;
     
     static boolean helpVisible = false;
     private static int helpScrollY = 0;

     private static int bugCursor = 0;
     /**
      * This indexes bugSelectImages, and on screen 3 it decides gameMode.
      */
     private static int selectedCount = 0;

     /**
      * The values are 0 for the intro, 1 for the menu and help, 2 for bug selection and 3 for
      * count selection; drawScene, updateGame and keyPressed each switch on this value.
      */
     private static int screenState = 0;

     /**
      * This holds the chosen bug index for each player. -1 means not yet chosen, and -2 in the
      * second slot marks a one-player game whose opponent is picked at random.
      */
     static int[] playerBugs ={-1,-1};
     /**
      * It is set alongside playerBugs before turnOver: 0 for two players, 5 for one player, or 2,
      * 4 or 6 from screen 3.
      */
     static int gameMode;

     private static Sound music;
     private static Random random;

     /**
      * The constructor keeps the display and starts the update thread at once; paint shows
      * loadingImage until run has loaded the rest.
      */
     GameCanvas(Display dis)
     {
          display = dis;

          //check canvas is double buffered
          if( !isDoubleBuffered() )
          {
          }

          //start the loop on it's own thread
          Thread me = new Thread( this );
          me.start();

          // If the loading image cannot be read, the exception is swallowed and loadingImage stays
          // null.
          try
          {
               loadingImage = Image.createImage("/words/loading.png");
          }
          catch( IOException e )
          {

          }
     }

      /**
       * gc is the back buffer when one exists and the screen otherwise. dg always wraps the screen
       * graphics g, so DirectGraphics drawing goes straight to the screen in either case.
       */
      public void paint(Graphics g)
      {
           Graphics gc;

           //from here on, we can assume a back buffer for double buffering, whether it's hardware accelerated or not
           if( backBuffer == null )
           {
                gc = g;
           }
           else
           {
                //get the back buffer
                gc = backBuffer.getGraphics();
           }

           //get direct access to the hardware back buffer
           DirectGraphics dg = DirectUtils.getDirectGraphics( g );

           // The white clear keeps the previous frame from showing through.
           gc.setColor( 255, 255, 255 );
           //clear area of background
           gc.fillRect( 0,0, getWidth(), getHeight() );

           // Until run finishes loadImages, only the centred loading image is drawn.
           if(imagesLoaded)
           {
                drawScene(gc,dg);
           }
           else
           {
                dg.drawImage( loadingImage, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER, 0 );
           }

           // The back buffer is copied to the screen only when one is in use.
           if(backBuffer!=null)
           {
            gc.drawImage( backBuffer, 0,0, Graphics.RIGHT|Graphics.TOP);
           }
      }

      /**
       * This draws one frame for the current screenState from the counters that updateGame
       * advances; it changes no state itself.
       */
      private void drawScene(Graphics gc, DirectGraphics dg)
      {
           switch(screenState)
           {
                case 0:
                     gc.setColor( 255, 255, 255 );
                     //clear area of background
                     gc.fillRect( 0,0, getWidth(), getHeight() );

                     // All three intro images are lifted by the same shakeOffset, so a shake jolts
                     // them together.
                     gc.drawImage(logoImage, getWidth()/2+10, logoOffsetY-shakeOffset, Graphics.HCENTER|Graphics.BOTTOM);
                     gc.drawImage(inImage, logoOffsetX, getHeight()/2-shakeOffset, Graphics.RIGHT|Graphics.VCENTER);
                     gc.drawImage(codeImage, getWidth()/2+5, getHeight()-codeOffsetY-shakeOffset, Graphics.HCENTER|Graphics.TOP);

                     gc.setColor(100,100,100);
                     for(int i = 0; i<lineXs.length; i++) gc.drawLine(lineXs[i], 0, lineXs[i], getHeight());
                     // The spots are drawn as zero-length lines, giving one pixel each.
                     for(int i = 0; i<spots.length; i++) gc.drawLine(spots[i][0], spots[i][1], spots[i][0], spots[i][1]);
                break;
                case 1:
                     int xBlock;
                     int yBlock;

                     if(helpVisible == false)
                     {
                          // The mud tiles scroll diagonally because scrollOffset shifts both x and
                          // y. Starting at -1 and running one past the tile count covers the strip
                          // that the shift exposes at the edges.
                          for(xBlock = -1; xBlock < getWidth()/mudTile.getWidth()+1; xBlock++)
                          {
                               for(yBlock = -1; yBlock < getHeight()/mudTile.getHeight()+1; yBlock++)
                               {
                                    if(!helpVisible) dg.drawImage( mudTile, scrollOffset+mudTile.getWidth()*xBlock, scrollOffset+mudTile.getHeight()*yBlock, Graphics.LEFT | Graphics.TOP, 0 );
                               }
                          }
                          // titleIndex selects the bounce height, and only the current menu
                          // entry's image is shown.
                          dg.drawImage(titleImage, getWidth()/2, titleYOffsets[titleIndex]-20, Graphics.HCENTER|Graphics.VCENTER, 0);
                          dg.drawImage(menuImages[menuSelection], getWidth()/2, getHeight()-25, Graphics.HCENTER|Graphics.VCENTER, 0);
                     }
                     else
                     {
                          // The help lines sit at fixed 10-pixel steps and are moved up by
                          // helpScrollY, so the text scrolls upward as updateGame raises it.
                          gc.drawImage(fadedBackImage, getWidth()/2, getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
                          gc.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
                          gc.setColor(255,0,0);
                          gc.drawString("The aim of the game is",getWidth()/2,10-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("to get more of your bugs",getWidth()/2,20-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("to the opposite side of",getWidth()/2,30-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("the board than your",getWidth()/2,40-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("opponent.",getWidth()/2,50-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("Players take turns at",getWidth()/2,65-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("sliding a column up or.",getWidth()/2,75-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("down one block.",getWidth()/2,85-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("If there is a space",getWidth()/2,100-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("below a bug then it",getWidth()/2,110-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("will fall.",getWidth()/2,120-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("If there is a space",getWidth()/2,135-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("in front of a bug then",getWidth()/2,145-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("it will move forwards.",getWidth()/2,155-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("Bugs that are pushed",getWidth()/2,170-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("off the top or fall",getWidth()/2,180-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("off the bottom die.",getWidth()/2,190-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("If two bugs finish on",getWidth()/2,205-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("the same space they",getWidth()/2,215-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                          gc.drawString("will kill each other.",getWidth()/2,225-helpScrollY, Graphics.TOP | Graphics.HCENTER);

                          gc.drawString("www.bugstudio.example",getWidth()/2,240-helpScrollY, Graphics.TOP | Graphics.HCENTER);
                     }

                     // The quit fade closes in from each edge with four black rectangles fadeAlpha
                     // pixels deep.
                     if(fadeAlpha > 0)
                     {
                         gc.setColor(0,0,0);
                         gc.fillRect(0,0,getWidth(),fadeAlpha);
                         gc.fillRect(0,0,fadeAlpha,getHeight());
                         gc.fillRect(getWidth()-fadeAlpha,0,getWidth(),getHeight());
                         gc.fillRect(0,getHeight()-fadeAlpha,getWidth(),getHeight());
                     }
                break;
                case 2:
                     // Bug selection uses grass tiles with the same diagonal scroll as the menu.
                     for(xBlock = -1; xBlock < getWidth()/grassTile.getWidth()+1; xBlock++)
                     {
                          for(yBlock = -1; yBlock < getHeight()/grassTile.getHeight()+1; yBlock++)
                          {
                               if(helpVisible == false)
                               {
                                    dg.drawImage( grassTile, scrollOffset+grassTile.getWidth()*xBlock, scrollOffset+grassTile.getHeight()*yBlock, Graphics.LEFT | Graphics.TOP, 0 );
                               }
                          }
                     }

                     // The player 1 label shows while the first slot is empty. Once it is filled,
                     // the player 2 label shows only if the second slot is not the one-player
                     // marker -2.
                     if(playerBugs[0] == -1) dg.drawImage(player1Image, getWidth()/2, 30, Graphics.HCENTER|Graphics.VCENTER, 0);
                     else
                     {
                          if(playerBugs[1] != -2) dg.drawImage(player2Image, getWidth()/2, 30, Graphics.HCENTER|Graphics.VCENTER, 0);
                     }
                     dg.drawImage(chooseBugImage, getWidth()/2, 70, Graphics.HCENTER|Graphics.VCENTER, 0);
                     dg.drawImage(bugImages[bugCursor], getWidth()/2, 100, Graphics.HCENTER|Graphics.VCENTER, 0);
                break;
                case 3:
                     for(xBlock = -1; xBlock < getWidth()/grassTile.getWidth()+1; xBlock++)
                     {
                          for(yBlock = -1; yBlock < getHeight()/grassTile.getHeight()+1; yBlock++)
                          {
                               if(helpVisible == false)
                               {
                                    dg.drawImage( grassTile, scrollOffset+grassTile.getWidth()*xBlock, scrollOffset+grassTile.getHeight()*yBlock, Graphics.LEFT | Graphics.TOP, 0 );
                               }
                          }
                     }

                     // The prompt is drawn at one third of the height and the current choice at
                     // two thirds.
                     dg.drawImage(playerCountImage, getWidth()/2 , getHeight()/3, Graphics.HCENTER | Graphics.VCENTER, 0);
                     dg.drawImage(bugSelectImages[selectedCount], getWidth()/2 , getHeight()/3*2, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
           }
      }

      public void run()
      {
           // Images and music come first, so paint can drop the loading image once this thread
           // starts ticking.
           loadImages();
           //add intro music on
           playMusic();

           while( true )
           {
                long start = System.currentTimeMillis();

                updateGame();

                // A tick that takes 66 ms or more gets no sleep, so slow ticks run back to back;
                // for example, a 20 ms update sleeps 46 ms.
                int timetaken = (int)(System.currentTimeMillis() - start);

                //aim for approx 15FPS for main game loop
                if (timetaken < 66)
                {
                    try{Thread.sleep(66-timetaken);}catch( Exception e ){}
                }
           }
      }
      
      public void updateGame()
      {
           

           // Each tick advances the shared scroll first, then the counters of the current screen;
           // serviceRepaints then waits for the paint to finish before the next tick.
           this.frameSubTick++;

           if(this.frameSubTick>1)
           {
                scrollOffset++;
                frameSubTick = 0;
           }
           if(this.scrollOffset > 64) scrollOffset = 0;

           switch(screenState)
           {
                case 0:
                     // Each offset climbs one pixel per tick to its resting position; for example,
                     // on a 128-pixel-high screen logoOffsetY stops at 42.
                     if(logoOffsetY < getHeight()/3) logoOffsetY++;
                     if(logoOffsetX < (getWidth()/2)-10) logoOffsetX++;
                     if(codeOffsetY < getHeight()/3) codeOffsetY++;

                     // lightningTimer counts 0, 1, 2 and fires on the tick it passes 2, so the
                     // lines and spots move every third tick.
                     lightningTimer++;
                     if(lightningTimer > 2)
                     {
                          lightningTimer = 0;
                          for(int i = 0; i < lineXs.length; i ++)
                          {
                               //shift each line x
                               random = new Random(System.currentTimeMillis()*(i+1));
                               // Each line gets a generator seeded from the clock times i+1. The
                               // remainder lies strictly between -width and width, so Math.abs
                               // keeps x within 0 to width-1.
                               lineXs[i] = Math.abs(random.nextInt()%getWidth());
                          }
                          for(int i = 0; i < spots.length; i ++)
                          {
                               //move each spot
                               random = new Random(System.currentTimeMillis()*(i+1));
                               // The same bounding keeps each spot within the screen's width and
                               // height.
                               spots[i][0] = Math.abs(random.nextInt()%getWidth());
                               spots[i][1] = Math.abs(random.nextInt()%getHeight());
                          }

                          // A shake is cleared at the next firing. The check after this, using the
                          // last spot's generator, starts a new shake of 0 to 19 pixels when the
                          // remainder mod 10 is 1 or -1, which is roughly one firing in ten.
                          if(shakeOffset > 0) shakeOffset = 0;

                          //check for shaking
                          if((Math.abs(random.nextInt()%10))==1) shakeOffset = (Math.abs(random.nextInt()%20));

                     }
                break;
                case 1:
                     // Once a key has set titleIndex to 1, it advances one entry per tick and is
                     // clamped at the last entry, 33, where the title rests.
                     if(titleIndex>0) titleIndex++;
                     if(titleIndex>titleYOffsets.length-1) titleIndex=titleYOffsets.length-1;

                     // The fade runs 1, 6, 11 ... 61, 66. At 66, thirteen ticks after quit was
                     // chosen, both flags are raised and the midlet loop exits.
                     if(fadeAlpha>0) fadeAlpha+=5;
                     if(fadeAlpha>64) {quitRequested = true;  turnOver = true;}

                     if(helpVisible)
                     {
                          // The help scrolls one pixel per tick from -40; past 260 it restarts at
                          // -128, which puts the first line at 138 so the text re-enters from
                          // below.
                          helpScrollY++;
                     }
                     if(helpScrollY>260) helpScrollY = -128;
                break;
                case 2:

                break;
           }

           repaint();
           serviceRepaints();
      }
      
      /**
       * The key codes -3 or KEY_NUM4 step a selection back, -4 or KEY_NUM6 step it forward with
       * wrap-around, and -5 or KEY_NUM5 confirm; each screen applies them in its own case.
       */
      public void keyPressed(int keyCode)
      {
           switch(screenState)
           {
                case 0:
                     // Any key ends the intro: it starts the title bounce, drops the intro images
                     // and requests a collection to free their memory before the menu.
                     titleIndex = 1;
                     logoImage = null;
                     inImage = null;
                     codeImage = null;
                     System.gc();
                     screenState = 1;
                break;
                case 1:
                     // Keys are ignored once the quit fade has started.
                     if(fadeAlpha == 0)
                     {
                         //any key closes the help
                         if(helpVisible == true)
                          {
                               helpVisible = false;
                               return;
                          }
                         if ((keyCode == -3)||(keyCode==KEY_NUM4))
                         {
                              menuSelection--;
                              // Stepping back from the first entry wraps to the last, and stepping
                              // forward past the last wraps to the first.
                              if(menuSelection<0) menuSelection=menuImages.length-1;
                         }

                         if ((keyCode == -4)||(keyCode==KEY_NUM6))
                         {
                              menuSelection++;
                              if(menuSelection>menuImages.length-1) menuSelection=0;
                         }

                         if ((keyCode == -5)||(keyCode==KEY_NUM5))
                         {
                              if(menuSelection==0)
                              {
                                   // For one player, -2 in the second slot marks the computer
                                   // opponent, and the cursor restarts at the first bug.
                                   playerBugs[0] = -1;
                                   playerBugs[1] = -2;
                                   bugCursor = 0;
                                   screenState = 2;
                              }
                              else if(menuSelection==1)
                              {
                                   // For two players, both slots start empty and are filled in
                                   // turn on screen 2.
                                   playerBugs[0] = -1;
                                   playerBugs[1] = -1;
                                   bugCursor = 0;
                                   screenState = 2;
                              }
                              else if(menuSelection==2)
                              {
                                   helpVisible = true;
                                   helpScrollY=-40;
                              }
                              else if(menuSelection==3)
                              {
                                   // This starts the fade; updateGame then grows it and raises the
                                   // quit flags.
                                   fadeAlpha = 1;
                              }
                         }
                    }
                break;
                case 2:
                     if ((keyCode == -3)||(keyCode==KEY_NUM4))
                     {
                          bugCursor--;

                          // While player 2 picks in a two-player game, the cursor skips player 1's
                          // bug. The check runs both before and after the wrap so the skip also
                          // works at the ends; for example, with bug 0 taken, moving back from 1
                          // reaches 0, skips to -1 and wraps to 5.
                          if(playerBugs[1] == -1 && bugCursor == playerBugs[0]) bugCursor--;

                          if(bugCursor<0) bugCursor=bugImages.length-1;
                          if(playerBugs[1] == -1 && bugCursor == playerBugs[0]) bugCursor--;
                     }
                     if ((keyCode == -4)||(keyCode==KEY_NUM6))
                     {
                          bugCursor++;

                          // Moving forward with bug 0 taken, the cursor goes from 5 past the end,
                          // wraps to 0, and the second check skips it to 1.
                          if(playerBugs[1] == -1 && bugCursor == playerBugs[0]) bugCursor++;

                          if(bugCursor>bugImages.length-1) bugCursor=0;
                          if(playerBugs[1] == -1 && bugCursor == playerBugs[0]) bugCursor++;
                     }

                     if ((keyCode == -5)||(keyCode==KEY_NUM5))
                     {
                          if(playerBugs[0] == -1)
                          {
                               // Player 2's cursor is moved off the bug player 1 just took.
                               playerBugs[0] = bugCursor;
                               if(bugCursor == 0) bugCursor++;
                               else bugCursor = 0;

                               if(playerBugs[1] == -2)
                               {
                                    // The random opponent is redrawn until it differs from player
                                    // 1. Each try reseeds from the clock, so a clash repeats until
                                    // the millisecond value changes.
                                    do
                                    {
                                         random = new Random(System.currentTimeMillis());
                                         playerBugs[1] = Math.abs(random.nextInt() % bugImages.length);

                                    }while(playerBugs[0] == playerBugs[1]);
                                    selectedCount = 0;
                                    // gameMode 5 and turnOver let the midlet loop start the game,
                                    // the music stops, and the canvas goes back to the menu state
                                    // for the next visit.
                                    gameMode = 5;
                                    turnOver = true;
                                    stopMusic();
                                    screenState = 1;
                               }
                          }
                          else
                          {
                               // In a two-player game, the second pick completes the choice with
                               // gameMode 0.
                               playerBugs[1] = bugCursor;
                               this.gameMode = 0;
                               turnOver = true;
                               stopMusic();
                               screenState = 1;
                          }
                     }
                break;
                case 3:
                    if ((keyCode == -3)||(keyCode==KEY_NUM4))
                    {
                         selectedCount--;
                         if(selectedCount<0)selectedCount = bugSelectImages.length-1;
                    }
                    if ((keyCode == -4)||(keyCode==KEY_NUM6))
                    {
                         selectedCount++;
                         if(selectedCount>bugSelectImages.length-1)selectedCount = 0;
                    }

                    if ((keyCode == -5)||(keyCode==KEY_NUM5))
                    {
                         // The count choices 0, 1 and 2 map to gameMode 2, 4 and 6.
                         gameMode = (selectedCount*2)+2;

                         turnOver = true;
                         stopMusic();
                         screenState = 1;
                    }
                break;
           }
      }

      /**
       * A failed read is printed and every field after it stays null. imagesLoaded is still set so
       * paint leaves the loading screen, and loadingImage is released.
       */
      private void loadImages()
      {
           try
           {
                logoImage = Image.createImage("/intro/lost.png");
                inImage = Image.createImage("/intro/in.png");
                codeImage = Image.createImage("/intro/code.png");

                titleImage = Image.createImage("/intro/title.png");

                menuImages[0] = Image.createImage("/intro/oneplayer.png");
                menuImages[1] = Image.createImage("/intro/twoplayer.png");
                menuImages[2] = Image.createImage("/intro/help.png");
                menuImages[3] = Image.createImage("/intro/quit.png");

                mudTile = Image.createImage("/mud1.png");
                grassTile = Image.createImage("/grass1.png");

                bugImages[0] = Image.createImage("/bugs/slug0.png");
                bugImages[1] = Image.createImage("/bugs/spider0.png");
                bugImages[2] = Image.createImage("/bugs/fly0.png");
                bugImages[3] = Image.createImage("/bugs/frog0.png");
                bugImages[4] = Image.createImage("/bugs/bee0.png");
                bugImages[5] = Image.createImage("/bugs/ant0.png");

                player1Image =  Image.createImage("/intro/player1.png");
                player2Image =  Image.createImage("/intro/player2.png");
                chooseBugImage =  Image.createImage("/intro/chooseBug.png");
                fadedBackImage = Image.createImage("/fadedBack.png");

           }
           catch( IOException e )
           {
                System.out.println("IMAGE LOAD ERROR");
           }

           imagesLoaded = true;
           loadingImage = null;
      }

      /**
       * Builds a Sound from a fixed tone-format byte sequence, keeps it in music so stopMusic can
       * halt it, and plays it.
       */
      private void playMusic()
      {
          byte[] data = {2,74,58,64,4,0,-61,28,-126,44,34,-62,-116,42,-62,
          44,34,-62,-116,42,-62,44,34,-62,-116,42,-61,44,50,-61,12,46,-62,44,34,-62,-116,42,-62,
          44,34,-62,-116,42,-62,44,34,-62,-116,42,-61,44,50,-61,12,46,-62,108,38,-62,-20,48,-62,108,38,-62,-20,48,-62,
          44,34,-62,-116,42,-62,44,34,-62,-116,42,-62,108,38,-62,-20,48,-62,108,38,-62,-20,48,-62,
          44,34,-62,-116,42,-62,44,34,-62,-116,42,-62,44,34,-62,-116,42,-61,44,50,-61,12,46,-62,
          44,34,-62,-116,42,-62,44,34,-62,-116,42,-62,44,34,-62,-116,42,-61,44,50,-61,12,46,-62,
          -52,42,-62,-116,38,-62,76,34,-62,32,0};


          music = new Sound(data, Sound.FORMAT_TONE);

          music.play(0);
      }

      /**
       * Stops any playing tune and drops the reference, so a later call finds null and does
       * nothing.
       */
      private void stopMusic()
      {
           if(music != null) music.stop();
           music = null;
      }

}
