// Stand-in for Scaling Health's (scalinghealth) difficulty source.
package net.silentchaos512.scalinghealth.capability;

public interface IDifficultySource {
    float getDifficulty();
}
