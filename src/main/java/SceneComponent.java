/**
 * A part of the hunting scene that the scene starts once and then ticks every frame.
 */
public interface SceneComponent {
   void onStart();

   /**
    * Called every frame after onStart, with that frame's elapsed time.
    */
   void onTick(int elapsed);
}
