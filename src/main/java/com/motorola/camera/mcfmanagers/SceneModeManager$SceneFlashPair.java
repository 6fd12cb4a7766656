package com.motorola.camera.mcfmanagers;

import com.motorola.camera.mcf.Mcf;

import java.util.Objects;

/**
 * Immutable scene and flash pair. Scenes are changed by replacing the pair, never by editing it.
 */
public final class SceneModeManager$SceneFlashPair {
  public final boolean mIsFlash;
  public final Mcf.SceneMode mScene;

  public SceneModeManager$SceneFlashPair(Mcf.SceneMode sceneMode, boolean isFlash) {
    this.mScene = sceneMode;
    this.mIsFlash = isFlash;
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    // Only an exact class match can be equal. Scenes compare by identity, which holds for enum
    // constants.
    if (obj == null || obj.getClass() != SceneModeManager$SceneFlashPair.class) {
      return false;
    }
    SceneModeManager$SceneFlashPair sceneFlashPair = (SceneModeManager$SceneFlashPair) obj;
    return this.mIsFlash == sceneFlashPair.mIsFlash && this.mScene == sceneFlashPair.mScene;
  }

  @Override // java.lang.Object
  public final int hashCode() {
    // Hashes the same two fields that equals compares.
    return Objects.hash(this.mScene, Boolean.valueOf(this.mIsFlash));
  }

  @Override // java.lang.Object
  public final String toString() {
    StringBuilder sb = new StringBuilder("SceneFlashPair{mScene=");
    sb.append(this.mScene);
    sb.append(", mIsFlash=");
    sb.append(this.mIsFlash);
    sb.append('}');
    return sb.toString();
  }
}
