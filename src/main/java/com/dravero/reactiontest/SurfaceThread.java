/*
 * Render loop thread for the game view. Each pass locks the surface canvas, then updates and draws
 * the game under the holder's lock, then sleeps to hold about 40 frames per second.
 * setRunning(false) ends the loop after the current pass.
 */
package com.dravero.reactiontest;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class SurfaceThread extends Thread {

    private int MAX_FPS = 40;
    /**
     * 25 ms per frame at 40 frames per second.
     */
    private int FRAME_PERIOD = 1000 / MAX_FPS;
    private static final int MAX_FRAME_SKIPS = 2;
    SurfaceHolder surfaceHolder;
    Canvas mcanvas;
    boolean mRun, mFirst;
    Context context;
    ReactionGame game;

    public SurfaceThread (SurfaceHolder sholder, Context ctx, ReactionGame gameView) {
        surfaceHolder = sholder;
        context = ctx;
        mRun = false;
        game = gameView;
    }

    void setRunning(boolean bRun)    {
        mRun = bRun;
        mFirst = bRun;
    }

    @Override
    public void run() {
        super.run();
        long beginTime;
        long timeDiff;
        int sleepTime;
        int framesSkipped;
        while (mRun)  {
        	try  {
        		mcanvas = surfaceHolder.lockCanvas();
        		synchronized (game.getHolder()) {
              		sleepTime=0;
              		framesSkipped=0;
              		beginTime = System.currentTimeMillis();
              		if(mRun) 
              			game.updateGame();
              			// Drawing happens on every pass, and doDraw returns at once when
              			// lockCanvas gave null.
              			game.doDraw(mcanvas);
                  	timeDiff = System.currentTimeMillis() - beginTime;
                    sleepTime = (int)(FRAME_PERIOD - timeDiff);
                    if (sleepTime > 0) 
                    	try  {
                    			Thread.sleep(sleepTime);
                    	}
                        	catch (InterruptedException e) {}
                    	// When a pass runs long, the game is updated up to twice more without
                    	// drawing. For example, a 60 ms pass gives -35, then -10, then 15: two
                    	// extra updates.
                    	while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                    		if(mRun) 
                    			game.updateGame();
                    		sleepTime += FRAME_PERIOD;
                    		framesSkipped++;
                    	}
              	}
            }
            finally {
            	// The canvas is posted even if updating throws, but only when lockCanvas returned
            	// one.
            	if (mcanvas != null)
            	surfaceHolder.unlockCanvasAndPost(mcanvas);
            }
        }
    }
}
