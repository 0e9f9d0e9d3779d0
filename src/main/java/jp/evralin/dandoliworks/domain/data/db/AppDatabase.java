/*
 * Abstract Room database that hands out the photo and document queue DAOs.
 */
package jp.evralin.dandoliworks.domain.data.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends  RoomDatabase{

    public abstract PhotoMultipleQueueDao photoMultipleQueueDao();

    public abstract DocumentMultipleQueueDao documentMultipleQueueDao();
}
