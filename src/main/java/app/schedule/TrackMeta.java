/*
 * Immutable metadata for one track: text fields for title, artist, album, file path, genre, year
 * and comment, an artwork reference and an integer duration, all set by the constructor and read
 * through public final fields.
 */
package app.schedule;

import app.keys.ArtworkRef;

public class TrackMeta {
   public final String title;
   public final String artist;
   public final String album;
   public final String filePath;
   public final ArtworkRef artwork;
   public final String genre;
   public final String year;
   public final String comment;
   public final int duration;

   public TrackMeta(String title, String artist, String album, String filePath, ArtworkRef artwork, String genre, String year, String comment, int duration) {
      this.title = title;
      this.artist = artist;
      this.album = album;
      this.filePath = filePath;
      this.artwork = artwork;
      this.genre = genre;
      this.year = year;
      this.comment = comment;
      this.duration = duration;
   }
}
