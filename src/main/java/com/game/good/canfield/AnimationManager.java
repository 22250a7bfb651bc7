package com.game.good.canfield;

/*
 * Animation clock: GameTimer's state machine with the animation's category and type
 */
public class AnimationManager extends GameTimer
{
    int category;
    int type;

    public void init(int category, int type)
    {
        this.category = category;
        this.type = type;
        state = INIT;
    }

    public int getCategory()
    {
        return category;
    }

    public int getType()
    {
        return type;
    }

    // Elapsed time over the animation's time: above 1 means done
    public float runningRate(long time)
    {
        return runningRateWithDelay(time, 0);
    }

    public float runningRateWithDelay(long time, long delay)
    {
        if (time <= 0)
        {
            return 2;
        }

        return (float)(getTime() - delay) / time;
    }
}
