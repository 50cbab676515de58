/*
 * MIDlet entry point that builds the game canvas, shows it and runs it on its own thread; pausing
 * while the shared GameState is 3 switches it to 7 and stops sounds.
 */
package ixroza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Xmasskii extends MIDlet
{
  private GameCanvas canvas;
  public boolean isStart;
  
  public void startMainApp()
  {
    try
    {
      // The isStart flag keeps repeated startApp calls, such as on resume, from creating a second
      // canvas and thread.
      if( !this.isStart ) 
      {
        this.canvas = new GameCanvas(this);
        Display.getDisplay( this ).setCurrent( this.canvas );
        Thread t = new Thread( this.canvas );
        t.start();
        this.isStart = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  protected void startApp(){startMainApp();}
  
  protected void pauseApp()
  {
    try
    {
      if (GameState.state == 3)
      {
          GameState.state = 7;
          this.canvas.stopSounds();
      }
    }
    catch (Exception e)
    {
    }
  }
  
  protected void destroyApp( boolean flag )
  {
  }
  
  public void constructorMainApp() {}
}
