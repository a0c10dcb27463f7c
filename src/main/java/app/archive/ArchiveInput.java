package app.archive;

/**
 * An archive handed to the scanners.
 */
public class ArchiveInput
{
    public final ArchiveFile archiveFile;

    public ArchiveInput(ArchiveFile archiveFile)
    {
        this.archiveFile = archiveFile;
    }
}
