public final class StatusTicker implements SceneComponent {
   Round game;
   long startTime;
   private boolean soundPlayed;

   StatusTicker(Round game) {
      this.game = game;
      this.soundPlayed = false;
   }

   public final void onStart() {
   }

   public final void onTick(int elapsed) {
      // the result sound plays once, 400 ms after the start time
      if (System.currentTimeMillis() - this.startTime > 400L && !this.soundPlayed) {
         if (this.game.getResult() == 0) {
            Platform.playSound(184550038);
         } else if (this.game.getResult() == 1) {
            Platform.playSound(184549721);
         } else if (this.game.getResult() == 3) {
            Platform.playSound(184549727);
         }

         this.soundPlayed = true;
      }

      // The round result is shown on every tick while the round is over, not just once.
      if (this.game.isOver()) {
         Platform.showRoundResult(true, this.game);
      }

   }
}
