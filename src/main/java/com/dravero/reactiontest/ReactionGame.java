package com.dravero.reactiontest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Random;

/**
 * Runs the circle game: a countdown first, then red and coloured circles appear and expire until
 * the game time runs out. Touching red circles adds to the score.
 */
public class ReactionGame extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener{

    SurfaceThread myThread;

	int height, width;
	Circle[] circle = new Circle[5];
	Context context;
	int circleCount, circleSize, sizeDivisor; //circleSize is derived from width and sizeDivisor
	boolean counted = false;
	boolean stopped = false;
	boolean timing = false;
	boolean movedOn = false; // the next screen or the ad has been started
	Long startTime;
	Long finishTime;
	int GAME_TIME;
	int[] cols = {Color.BLUE, Color.GREEN, Color.MAGENTA};
	int liveTime;
	Paint digitPaint, textp, instruction;
	int otherClick, otherCount, redCount, missCount;
	int score;
	int level;
	int otherChance;
	
	public ReactionGame (Context ctx, AttributeSet attrSet) {
    	super(ctx, attrSet);
    	this.context = ctx;
    	otherClick = 0;
    	otherCount = 0;
    	redCount = 0;
    	score = 0;
    	digitPaint = new Paint();
    	digitPaint.setColor(Color.BLACK);
    	digitPaint.setTextSize(100);
    	textp = new Paint();
    	textp.setColor(Color.BLACK);
    	instruction = new Paint();
    	instruction.setColor(Color.BLACK);
    	missCount = 0;
    	setOnTouchListener(this);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }
	
	/**
	 * Until the countdown ends only the countdown screen is drawn. After that, the grey background
	 * is drawn with every circle slot that is set.
	 */
	void doDraw(Canvas canvas)    {
    	if (canvas == null)return;
    	if(!counted)startCountDown(canvas);
    	else {
    		canvas.drawARGB(255, 150, 150, 150);

    		 for(int i = 0; i < circle.length; i++){
        		if(circle[i] != null)circle[i].draw(canvas);
        	}
        }
    }
	
	/**
	 * Before the countdown ends, this only records the start time, once. After it, spawning and
	 * end-of-game checks run.
	 */
	public void updateGame() {
		if(!counted){
			if(!timing)setTiming();
		}else{
			try {
				checkTiming();
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
	
	public void checkTiming () throws InterruptedException {
		// Only the first circleCount slots are used, so circleCount must be no more than 5. Empty
		// or expired slots get a new circle, but none are made once stopped.
		if(!stopped)for(int i = 0; i < circleCount; i++){
			if(circle[i] == null || System.currentTimeMillis() > circle[i].liveTime){
				circle[i] = new Circle(liveTime, circleSize, otherChance);
			}
		}
		if(System.currentTimeMillis() >= finishTime && !stopped){
			stopped = true;
		}
		if(stopped){
			
			// Leaves the finished board on screen for 2000 ms before moving on, once.
			if(System.currentTimeMillis() >= finishTime + 2000 && !movedOn){
				movedOn = true;
				Handler mainHandler = new Handler(context.getMainLooper());
				Runnable run = new Runnable(){
					GameActivity g = (GameActivity) context; 
				@Override
				public void run() {
					if(g.mInterstitialAd.isLoaded()){
						g.mInterstitialAd.show();
					}
					else g.goToNextLevel();
				}};
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// The ad path is used only from API GINGERBREAD_MR1 up and after at least 3
					// plays.
					if(prefs.getInt("playCount", 0) >= 3){
						mainHandler.post(run);
					}
					else{
						((GameActivity) context).goToNextLevel();
					}
				}
				else{
					((GameActivity) context).goToNextLevel();
				}
			}
		}
	}
	
	public class Circle {
		int y, x;
		int  size;
		Random r = new Random();
		boolean touched = false;
		Paint paint;
		long liveTime;
		
		public Circle(int time, int size, int chance){
			//set max display time according to input
		   	liveTime = System.currentTimeMillis() + (time*4)/5 + r.nextInt(time);
		   	
			this.size = size;
			getPos();
			paint = new Paint();
			getColour(chance);
		}
		
		private void getPos() {
			r = new Random();
			do {
				// Keeps the whole circle on screen: x is in [size, width-size). width and height
				// must exceed 2*size. The loop repeats until no overlap is found.
				x = r.nextInt(width - (size * 2)) + size;
	        	y = r.nextInt(height - (size * 2)) + size;
			} while(intersects(x, y, this));
		}
		
		public void draw(Canvas c){
			c.drawCircle(x, y, size, paint);
		}
		
		private void getColour(int chance) {
			r = new Random();
			// 1 in chance circles get blue, green or magenta; the rest are red. chance must be at
			// least 1, and chance=1 gives no red circles.
			if (r.nextInt(chance) + 1 == 1) {
				int colour = cols[r.nextInt(3)];
				paint.setColor(colour);
				otherCount++;
			}
			else {
				paint.setColor(Color.RED);
				redCount++;
			}
			paint.setStyle(Paint.Style.FILL);
		}
	}
	
	//draws the instructions and the countdown from 3
	public void startCountDown(Canvas d){
		Long now = System.currentTimeMillis();
		d.drawARGB(255,150,150,150);
		
	    // Instructions show for the first 4000 ms and each digit for one second. Play starts after
	    // 4200 ms.
	    if(now < startTime + 4000){
	    	d.drawText(context.getString(R.string.touch_red_circles), width/8, height/4, instruction);
	    	d.drawText(String.format(context.getString(R.string.time_display), GAME_TIME/1000), width/8, (height*5)/8, textp);
	    }
		if(now > startTime + 1000 && now < startTime + 2000)d.drawText("3", (width/2) - 25, (height/2 + 50) - 50, digitPaint);
		if(now > startTime + 2000 && now < startTime + 3000)d.drawText("2", (width/2) - 25, (height/2 + 50) - 50, digitPaint);
		if(now > startTime + 3000 && now < startTime + 4000)d.drawText("1", (width/2) - 25, (height/2 + 50) - 50, digitPaint);
		if(now > startTime + 4200)counted = true;
	}
	
	//sets the start time for the level
	public void setTiming(){
		startTime = System.currentTimeMillis();
		// The 4200 ms countdown is added so play lasts the full GAME_TIME after it.
		finishTime = startTime + GAME_TIME + 4200;
		timing = true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		height = getHeight();
		width = getWidth();
		Log.d("aaa", "CircleSize=" + circleSize+" sizeDivisor="+sizeDivisor);
		// sizeDivisor must be set and non-zero before the surface exists. For example, width 1080
		// and sizeDivisor 200 give 54.
		circleSize = width*10/sizeDivisor;
		Log.d("aaa", "CircleSize2=" + circleSize+" Width= "+width +" sizeDivisor2="+sizeDivisor);
		// Text grows until it fills 3/4 of the width. Each loop starts from size 10.
		int size = 10;
		while(textp.measureText(String.format(context.getString(R.string.time_display), GAME_TIME/1000)) < ((width*3)/4)){
			textp.setTextSize(++size);
		}
		size = 10;
		while(instruction.measureText(context.getString(R.string.touch_red_circles)) < ((width*3)/4)){
			instruction.setTextSize(++size);
		}
        myThread = new SurfaceThread(holder, context, this);
        myThread.setRunning(true);
        myThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop is told to stop first, then joined until it ends, so nothing draws on a
		// destroyed surface.
		if(myThread != null)myThread.setRunning(false);
        boolean retry = true;
        while (retry)   {
            try {
                if(myThread != null){
                	myThread.join();
                }
                retry=false;
            }   catch (Exception e) {
                Log.v("Exception Occured", e.getMessage());
            }
        }
	}

	/**
	 * 	Checks if given co-ordinates are too close to other circles.
	 * @param x			X co-ord of new Circle
	 * @param y			y co-ord of new Circle
	 * @param tempCirc	new Circle to check against other Circles (param 1 & 2)
	 * @return true if intersects
	 */
	public boolean intersects (int x, int y, Circle tempCirc) {
		int intersectCount = 0;
		for (int i = 0; i < circleCount; i++) {
			if(tempCirc != circle[i] && circle[i] != null){
				intersectCount = 0; // counts the axes on which this one circle overlaps
				if (x > circle[i].x && x - tempCirc.size < circle[i].x + circle[i].size) intersectCount ++;
				if (x < circle[i].x && x + tempCirc.size > circle[i].x - circle[i].size) intersectCount ++;
				if (y > circle[i].y && y - tempCirc.size < circle[i].y + circle[i].size) intersectCount ++;
				if (y < circle[i].y && y + tempCirc.size > circle[i].y - circle[i].size) intersectCount ++;
				if (intersectCount >= 2) return true;
			}
		}
		return false;
	}

	@Override
	//checks if circles are clicked
	public boolean onTouch(View v, MotionEvent e) {
		if(counted){
		boolean hit = false;
		for(int i = 0; i < circleCount; i++) {
			if (circle[i] != null) {
				// A touch counts within radius plus 10 px. A hit circle shrinks to 0 and stays in
				// its slot until it expires.
				if(!circle[i].touched && Math.abs(Math.sqrt(Math.pow(e.getX() - circle[i].x, 2.0) + Math.pow(e.getY() - circle[i].y, 2.0))) <= circle[i].size + 10) {
					circle[i].size = 0;
					circle[i].touched = true;
					hit = true;
					if (circle[i].paint.getColor() == Color.RED) {
						score ++;
				    }
				    else otherClick ++;
				}
			}
		}
		// A touch that hits no circle is one miss.
		if (!hit) missCount++;
		}
		return false;
	}
}
