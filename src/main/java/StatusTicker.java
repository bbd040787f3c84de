/**
 * Per-tick component for a round. Once more than 400 ms have passed since startTime, it plays one
 * sound chosen by round.getResult(), and it hands the round to Platform.showRoundResult when the
 * round is over.
 */
public final class StatusTicker implements SceneComponent {
   Round round;
   long startTime;
   private boolean soundPlayed;

   StatusTicker(Round round) {
      this.round = round;
      this.soundPlayed = false;
   }

   public final void onStart() {
   }

   public final void onTick(int elapsed) {
      // the result sound plays once, 400 ms after the start time
      if (System.currentTimeMillis() - this.startTime > 400L && !this.soundPlayed) {
         if (this.round.getResult() == 0) {
            Platform.playSound(184550038);
         } else if (this.round.getResult() == 1) {
            Platform.playSound(184549721);
         } else if (this.round.getResult() == 3) {
            Platform.playSound(184549727);
         }

         this.soundPlayed = true;
      }

      // This is checked on every tick, so the result is shown again on each tick while the round
      // stays over.
      if (this.round.isOver()) {
         Platform.showRoundResult(true, this.round);
      }

   }
}
