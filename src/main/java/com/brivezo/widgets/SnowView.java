/*
 * Animates snowflakes over the view. Every 0.3 seconds of accumulated update time, onUpdate
 * compares primary currency with the last value seen and adds at most one flake. It then moves
 * every flake, drops those below the view, and posts an invalidate to the UI thread so onDraw
 * paints them. Width and height come from onSizeChanged and set where flakes spawn and where they
 * expire.
 */
package com.brivezo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivezo.christmasclicker3.MainActivity;
import com.brivezo.christmasclicker3.R;
import com.brivezo.clicker.ClickerModel;

import java.util.ArrayList;
import java.util.Random;

/**
 * A snowflake spawns when primary currency changes; flakes move on the model's update thread and
 * are drawn on the UI thread, each holding the view's lock while it walks the flakes.
 */
public class SnowView extends View implements ClickerModel.UpdateThreadListener {

	private Bitmap				m_Bitmap;
	
	private long				m_PreviousCurrency;
	private float				m_Time;
	private final float			TimeBetweenCurrencyChecks = 0.3f;

	private int 				m_ViewWidth, m_ViewHeight;

	
	/**
	 * Moves in straight lines at per-second rates: gravity and xGravity in pixels and
	 * rotationGravity in degrees, each scaled by dt.
	 */
	public class SnowParticle {
		public float gravity;
		public float xGravity;
		public float rotationGravity;
		public float x;
		public float y;
		public float rotation;
		
		public void draw(Canvas canvas, Bitmap bitmap) {
			// Saving and restoring the canvas keeps this flake's rotation, taken about the
			// bitmap's centre, from affecting the next flake.
			canvas.save();
			canvas.rotate(rotation, x + bitmap.getWidth() / 2, y + bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, x, y, null);
			canvas.restore();
		}
		
		public void update(float dt) {
			y += gravity * dt;
			x += xGravity * dt;
			rotation += rotationGravity * dt;
		}
	}
	
	private ArrayList<SnowParticle> m_Particles;
	
	private Random				m_Randomiser;
	
	private Paint				m_Paint;
	
	public SnowView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    init();
	}
	
	public SnowView(Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		m_Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.particle_snow);
		m_Particles = new ArrayList<SnowView.SnowParticle>();
		
		// Every constructed view registers itself for onUpdate calls until it leaves its window.
		ClickerModel.getInstance().addUpdateThreadListener( this );
		
		m_Randomiser = new Random( System.currentTimeMillis() );
		
		m_Paint = new Paint();
		m_Paint.setColor( Color.RED );
	}

    @Override
    public synchronized void onDraw(Canvas canvas) {
    	for( int i = 0; i < m_Particles.size(); ++i ) {
    		m_Particles.get(i).draw(canvas, m_Bitmap);
    	}
    	
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ClickerModel.getInstance().removeUpdateThreadListener( this );
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        m_ViewWidth = w;
        m_ViewHeight = h;
    }
    
    public synchronized void addParticle() {
    	SnowParticle p = new SnowParticle();
    	p.x = m_Randomiser.nextFloat() * m_ViewWidth;
    	// Starts one bitmap height above the top, so it slides into view.
    	p.y = -m_Bitmap.getHeight();
    	// Falls at 70 to 90 pixels per second.
    	p.gravity = 70.0f + 20.0f * m_Randomiser.nextFloat();
    	// one random factor in [-1, 1) drives both spin and sideways drift
    	float neg = m_Randomiser.nextFloat() * 2.0f - 1.0f;
    	// With neg = 0.5 the flake spins 60 degrees and drifts 10 pixels right each second; a
    	// negative neg reverses both.
    	p.rotationGravity = 120.0f * neg;
    	p.xGravity = 20.0f * neg;
    	m_Particles.add(p);
    }
    
    public synchronized void removeParticle(SnowParticle p) {
    	m_Particles.remove(p);
    }
    
	@Override
	public synchronized void onUpdate(float dt) {
		m_Time += dt;
		if( m_Time >= TimeBetweenCurrencyChecks ) {
			// Subtracting rather than zeroing keeps the overshoot: dt steps of 0.25 reach 0.5,
			// trigger a check and leave 0.2.
			m_Time -= TimeBetweenCurrencyChecks;
			
			//new particle? new particle!
			long curr = ClickerModel.getInstance().getPrimaryCurrency();
			// m_PreviousCurrency starts at 0, so the first check spawns a flake whenever the
			// currency is nonzero.
			if( curr != m_PreviousCurrency ) {
				m_PreviousCurrency = curr;
				addParticle();
			}
		}
		
		//update particles
		if( m_Particles.size() > 0 ) {
			// Walking backwards lets removeParticle shrink the list without skipping a flake; the
			// nested synchronized calls reuse the lock this thread already holds.
			for( int i = m_Particles.size() - 1; i >= 0; --i ) {
				SnowParticle part = m_Particles.get(i);
				part.update(dt);
				
				//out of the screen? delete
				if( part.y > m_ViewHeight ) {
					removeParticle(part);
				}
			}
			
			// Redraw is requested only while flakes exist, so an empty view stops invalidating.
			MainActivity.Instance.runOnUiThread(updateRunnable);
		}
	}
	
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
}
