package com.motorola.camera.background.provider

/**
 * Data access object to create, read, update and delete rows from bg capture record table.
 */
interface BgCaptureRecordDao {

    /**
     * Returns all background capture jobs.
     *
     * @return all background capture jobs.
     */
    fun selectAll(): MutableList<BgCaptureRecord?>

    /**
     * Update a job's metadata and its state.
     *
     * @param id job id
     * @param metadata job metadata to be persisted.
     * @param state job state to be persisted.
     * @param retries number of retry before complete the current job
     */
    fun update(id: Long, metadata: String?, state: Int, retries: Int): Int

    /**
     * Inserts a record into the database.
     *
     * @param job job context and it`s state.
     * @return Returns job row index
     */
    fun insert(job: BgCaptureRecord?): Long

    /**
     * Deletes row entries that match the id argument.
     *
     * @param id The job id, which identifies which Background Capture Job is represented by the record.
     * @return Returns how many records have been deleted.
     */
    fun deleteById(id: Long): Int
}
