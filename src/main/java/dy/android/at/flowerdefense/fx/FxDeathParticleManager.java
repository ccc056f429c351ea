package dy.android.at.flowerdefense.fx;

/**
 * Debris of a dying unit: started once when the unit's death time is reached, then updated
 * each frame; it shows no pieces.
 */
public class FxDeathParticleManager
{
	public void start(float dt)
	{
	}

	public void update(float dt)
	{
	}
}
