/*
 * Measures elapsed play time in milliseconds from System.currentTimeMillis, moving between the
 * INIT, START, PAUSE and STOP states. sTime holds the start point, pTime the moment a pause began
 * and eTime the moment of stop; getTime uses whichever of these applies to the current state.
 * Resuming shifts sTime forward by the paused span, so time spent paused is not counted.
 */
package com.game.good.canfield;

import java.io.Serializable;

public class GameTimer implements Serializable
{
    public static int INIT = 1;
    public static int START = 2;
    public static int STOP = 3;
    public static int PAUSE = 4;

    int state;
    long sTime;
    long eTime;
    long pTime;

    public GameTimer()
    {
        state = INIT;
    }

    public int getState()
    {
        return state;
    }

    public boolean isInit()
    {
        if (state == INIT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isStarting()
    {
        if (state == START)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isStopping()
    {
        if (state == STOP)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isPaused()
    {
        if (state == PAUSE)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public long getTime()
    {
        if (state == INIT)
        {
            return 0;
        }
       
        if (state == PAUSE)
        {
            // While paused, the reported time stays fixed at the pause moment.
            return pTime - sTime;
        }
        else if (state == STOP)
        {
            return eTime - sTime;
        }
        else
        {
            // In START, time keeps running from sTime.
            return System.currentTimeMillis() - sTime;
        }
    }

    public long getTimeSec()
    {
        return getTime() / 1000;
    }

    public void setTime(long time, boolean pause)
    {
        long now = System.currentTimeMillis();

        // Back-dates the start so getTime reports the restored amount at once. Restoring 5000 ms
        // as paused gives sTime = now - 5000 and pTime = now, so getTime returns 5000.
        sTime = now - time;

        if (pause)
        {
            pTime = now;
            state = PAUSE;
        }
        else
        {
            pTime = 0;
            state = START;
        }
    }

    public void start()
    {
        sTime = System.currentTimeMillis();
        pTime = 0;
        state = START;
    }

    public void pause()
    {
        // Ignored unless running, so a second pause cannot move pTime forward.
        if (state != START)
        {
            return;
        }

        pTime = System.currentTimeMillis();
        state = PAUSE;
    }

    public void resume()
    {
        if (state != PAUSE)
        {
            return;
        }

        // Adds the paused span to sTime. For example, starting at 4000, pausing at 10000 and
        // resuming at 13000 gives sTime 7000, which keeps the elapsed time at 6000.
        sTime += (System.currentTimeMillis() - pTime);

        pTime = 0;

        state = START;
    }

    /**
     * Records eTime from any state; stopping while paused counts time up to the stop, including
     * the paused span.
     */
    public void stop()
    {
        eTime = System.currentTimeMillis();
        state = STOP;
    }

    /**
     * Starts at zero elapsed in the paused state, so a later resume() begins counting from that
     * moment.
     */
    public void startAndPause()
    {
        sTime = System.currentTimeMillis();
        pTime = sTime;
        state = PAUSE;
    }
}
