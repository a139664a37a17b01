/*
 * Static helpers for local file work: creating files and directory chains, reading and writing
 * byte arrays, deleting single files or whole trees, making temp files and temp directories,
 * copying files through NIO channels, walking directory trees, and gzip compression of byte
 * arrays. Directory creation goes through one recursive routine that builds missing parents from
 * the top down, and both file creation and byte saving call it first. File deletion collects every
 * entry that could not be removed and reports them all in one exception at the end. Reading files
 * and unzipping hand their stream work to IOService.
 */
package ln.base_io_old.util.filehandling;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.IOProgressListener;
import ln.base_io_old.IOService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSupport {

    private static final  String invalidCharacters = "\"<>|?*/:";

    /** Common characters that are not allowed in filenames for generic filesystem safety */
    public static final String INVALID_FILENAME_CHARACTERS_REGEX = "[\"<>|?*/:\\\\\\n\\r\\t]";

    /**
     * Throwing here means the class cannot be instantiated, not even through reflection.
     */
    private FileSupport(){
        throw new UnsupportedOperationException("snh - not meant to be called!");
    }


    /**
     * Succeeds without changes when the file already exists as a regular file. It creates missing
     * parent directories first, then the file itself.
     */
    public static void createFileWithParentStructure(@NotNull final File file) throws IOException {
        if(file == null)
            throw new IllegalStateException("file parameter must not be null");
        // A directory at this path is rejected rather than treated as an existing file.
        if(file.exists()){
            if(file.isDirectory()){
                throw new IOException(file + " is a directory!");
            }
            return;
        }

        // A path with no parent component yields null here, which ensureDirectory rejects with an
        // IOException.
        createDirectoryWithParentStructure(file.getParentFile());
        if(!file.exists()){
            if(!file.createNewFile()){
                throw new IOException("could not create file '" + file.getAbsolutePath() + "'");
            }
        }
    }

    /**
     * Delete a file without recursing into directories.
     * @param file The file to be deleted. Accept a null value for null-safety.
     * @throws FileNotDeletedException thrown if any of the files could not be deleted
     */
    public static void deleteFile(@Nullable final File file) throws FileNotDeletedException {
        deleteFile(file, false);
    }

    /**
     * Delete a file, optionally deleting directories recursively.
     * @param file The file to be deleted. Accept a null value for null-safety.
     * @param deleteDirectories true to delete the files recursively
     * @throws FileNotDeletedException thrown if any of the files could not be deleted
     */
    public static void deleteFile(@Nullable final File file, final boolean deleteDirectories) throws FileNotDeletedException {
        deleteFile(file, deleteDirectories, null);
    }

    /**
     * Deletes through deleteRecursively without stopping at the first failure. If any entry
     * remains, one FileNotDeletedException lists all of them. A null file is a no-op.
     */
    public static void deleteFile(@Nullable final File file, final boolean deleteDirectories, @Nullable final FilenameFilter filter) throws FileNotDeletedException {
        if(file != null){
            List<File> notDeletedFiles = new ArrayList<>();
            deleteRecursively(file, deleteDirectories, notDeletedFiles, filter);
            if(!notDeletedFiles.isEmpty())
                throw new FileNotDeletedException(notDeletedFiles.toArray(new File[0]));
        }
    }

    /**
     * When overwriteIfExists is false and the file exists, this throws LNIOException with a
     * localized message. When it is true, the old file is deleted before the parent directories
     * are ensured and the bytes are written.
     */
    public static void saveBytes(@NotNull final File file, final byte @NotNull [] content, final boolean overwriteIfExists) throws IOException {
        if(file.exists()){
            if(overwriteIfExists){
                if(!file.delete()){
                    throw new IOException("could not delete file '" + file + "'");
                }
            }else{
                throw new LNIOException(UIText.textDE("Die Datei '%1' existiert bereits!").param("%1", Text.safeValueOf(file.getName())).build());
            }
        }
        createDirectoryWithParentStructure(file.getParentFile());
        FileOutputStream outputStream = new FileOutputStream(file);
        try{
            outputStream.write(content);
            outputStream.flush();
        }finally{
            // Closing in finally releases the file handle even when write or flush throws.
            outputStream.close();
        }
    }

    /**
     * Directories whose listing fails (listFiles returns null) are treated as empty and handed to
     * deleteFile, whose failure is reported as FileNotDeletedException.
     */
    public static void deleteDirectoryIfEmpty(@NotNull final File directory) throws FileNotDeletedException {
        if(!directory.isDirectory())
            throw new IllegalStateException(directory + " is not a directory!");
        File[] files = directory.listFiles();
        if(files == null || files.length == 0)
            deleteFile(directory);
    }

    public static byte[] loadBytes(@NotNull final File file) throws IOException {
        if(!file.exists())
            throw new LNIOException(UIText.textDE("Datei '%1' nicht gefunden!").param("%1", Text.safeValueOf(file.getName())).build());
        // The existence check only serves to produce the localized message; the actual reading is
        // done by IOService.
        return IOService.get().load(file);
    }

    public static void createDirectoryWithParentStructure(final File dir) throws IOException{
        try{
            ensureDirectory(dir);
        }catch(IOException e){
            throw new IOException("could not create dir " + dir, e);
        }
    }

    /**
     * Works recursively from the topmost missing ancestor downwards, so every level exists before
     * its child's mkdir is called. An existing non-directory anywhere in the chain aborts with an
     * IOException.
     */
    private static void ensureDirectory(final File dir) throws IOException{
        if(dir == null)
            throw new IOException("dir == null not allowed");
        if(dir.exists()){
            if(dir.isDirectory()){
                return;
            }
            throw new IOException(dir + " is no directory!");
        }

        File parent = dir.getParentFile();
        if(parent != null){
            ensureDirectory(parent);
        }

        boolean created = dir.mkdir();
        if(created){
            return;
        }

        // mkdir failed; still succeed if the directory exists now
        if(dir.exists() && dir.isDirectory()){
            return;
        }

        throw new IOException("dir.mkdir() failed for " + dir);
    }


    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory. The filter is checked for every entry, including the starting one. A rejected
     * child stays in place, so its parent's delete fails and that parent is recorded in
     * notDeletedFiles. With deleteDirectories false, a non-empty directory is simply recorded as
     * not deleted.
     */
    private static void deleteRecursively(File file, boolean deleteDirectories, List<File> notDeletedFiles, @Nullable FilenameFilter filter){
        if(!file.exists())
            return;

        if(deleteDirectories){
            File[] children = file.listFiles();
            if(children != null){
                for(int i=0; i<children.length; i++){
                    deleteRecursively(children[i], deleteDirectories, notDeletedFiles, filter);
                }
            }
        }

        if(filter == null || filter.accept(file.getParentFile(), file.getName())){
            if(!file.delete()){
                notDeletedFiles.add(file);
            }
        }
    }

    /**
     * Walks the child's parent chain upward and compares each step with the normalized parent
     * using File.equals. The result is true when the child is the parent itself or lies beneath
     * it, and false once the chain passes the filesystem root.
     */
    private static boolean isAncestorOrSelf(File parentFile, File childFile){
        if(parentFile == null || childFile == null)
            return false;

        File mustBeEqualToParent = new File(makeAbsolute(parentFile.getAbsolutePath()));
        File currentFile = new File(makeAbsolute(childFile.getPath()));
        while(true){
            if(currentFile == null)
                return false;
            if(currentFile.equals(mustBeEqualToParent))
                return true;
            currentFile = currentFile.getParentFile();
        }
    }

    /**
     * Collapses ".." segments purely as text, without touching the filesystem. Everything up to
     * and including the first separator is kept as the prefix. Leading "../" segments after it are
     * dropped. Each remaining "/x/.." pair then removes the segment before it. Example on Unix:
     * "/a/b/../c" gives prefix "/" and rest "a/b/../c"; the match at index 3 leaves before "a/b"
     * and after "c"; before is cut to "a/", so the result is "/a/c".
     */
    @NotNull
    public static String makeAbsolute(@NotNull String path){
        int firstSep = path.indexOf(File.separator);
        String prefix = path.substring(0, firstSep + 1);
        String relativePath = path.substring(firstSep + 1);
        // The constant 3 is the length of ".." plus one single-character separator.
        while(relativePath.startsWith(".." + File.separator))
            relativePath = relativePath.substring(3);

        while(true){
            // Appending a separator lets a trailing ".." match too. An index of 0 or below ends
            // the loop, either because there are no more matches or because the match starts the
            // remainder.
            int upDirIndex = (relativePath + File.separator).indexOf(File.separator + ".." + File.separator);
            if(upDirIndex <= 0)
                return prefix + relativePath;

            // The constant 4 covers separator, "..", separator. Math.min keeps the index valid
            // when the ".." was the last segment, which leaves after empty.
            String after = relativePath.substring(Math.min(upDirIndex + 4, relativePath.length()));
            String before = relativePath.substring(0, upDirIndex);
            int indexOfSecondLetzterSep = before.lastIndexOf(File.separator);
            String beforeBefore;
            // When before holds a single segment, for example "a/../c", it is dropped entirely and
            // "c" remains.
            if(indexOfSecondLetzterSep > 0){
                beforeBefore = before.substring(0, indexOfSecondLetzterSep + 1);
            }else{
                beforeBefore = "";
            }
            relativePath = beforeBefore + after;
        }
    }

    @Nullable
    public static File getFile(@NotNull File parent, @NotNull String childPath){
        File foundFile = resolveChild(parent, childPath);
        if(foundFile == null)
            return null;

        if(!foundFile.exists())
            return null;

        if(foundFile.isDirectory())
            return null;

        if(!isAncestorOrSelf(parent, foundFile))
            return null;

        return foundFile;
    }

    /**
     * Returns null when parent is missing or is not a directory. Otherwise the resolved path is
     * absolute with its ".." segments collapsed by makeAbsolute.
     */
    private static File resolveChild(File parent, String child){
        if(!parent.exists())
            return null;

        if(!parent.isDirectory())
            return null;

        File resolvedPath = new File(parent, child);

        return new File(makeAbsolute(resolvedPath.getAbsolutePath()));
    }

    /**
     * File.renameTo reports failure only through its return value, which is turned into a
     * localized LNIOException here.
     */
    public static void renameFile(@NotNull File file, @NotNull File newFile) throws IOException {
        if(!file.renameTo(newFile)){
            throw new LNIOException(UIText.textDE("Die Datei '%1' konnte nicht nach '%2' umbenannt werden")
                                        .param("%1", VarChar.valueOf(file.toString()))
                                        .param("%2", VarChar.valueOf(newFile.toString()))
                                        .build());
        }
    }

    @NotNull
    public static List<File> getAllFiles(@NotNull File f, boolean resolveDirectories, boolean resolveRecursively){
        List<File> allFiles = new ArrayList<>();
        collectFiles(f, resolveDirectories, resolveRecursively, allFiles);
        return allFiles;
    }

    private static void collectFiles(File f, boolean resolveDirectories, boolean resolveRecursively, List<File> containerToAddMatchesTo){
        if(f.isDirectory()){
            if(resolveDirectories){
                containerToAddMatchesTo.add(f);
            }
            if(resolveRecursively){
                File[] children = f.listFiles();
                if (children != null){
                    for(File child : children){
                        collectFiles(child, resolveDirectories, resolveRecursively, containerToAddMatchesTo);
                    }
                }
            }
        }else{
            containerToAddMatchesTo.add(f);
        }
    }

    @NotNull
    public static String listFilesToString(@NotNull File f){
        StringBuilder sb = new StringBuilder();
        appendTree(sb, f);
        return sb.toString();
    }

    /**
     * Writes one path per line in depth-first pre-order. Plain files end the recursion because
     * listFiles returns null for them.
     */
    private static void appendTree(StringBuilder sb, File f){
        sb.append(f);
        sb.append("\n");
        File[] children = f.listFiles();
        if (children != null)
            for(File child : children)
                appendTree(sb, child);
    }


    /**
     * Missing parent directories are created first. The stream then writes data, replacing any
     * existing content of the file.
     */
    public static void createNewFile(@NotNull File f, byte @NotNull [] data) throws IOException {
        f.getParentFile().mkdirs();
        f.createNewFile();

        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f))){
            os.write(data);
            os.flush();
        }
    }

    public static void copyFile(@NotNull File sourceFile, @NotNull File destinationFile) throws IOException {
        copyFile(sourceFile, destinationFile, null, 0);
    }

    /**
     * Copies in chunks with FileChannel.transferTo, which may move fewer bytes than requested, so
     * the loop runs until copied reaches the length read at the start. With a listener, each chunk
     * has the listener's step size and progressMade gets the chunk length plus
     * updateNumberOfElements + copied, floored at 0. Without a listener, chunks are CHUNK_SIZE; an
     * 80 MiB file goes as 32, 32 and 16 MiB.
     */
    public static void copyFile(@NotNull final File sourceFile, @NotNull final File destinationFile, @Nullable final IOProgressListener progressListener, final int updateNumberOfElements) throws IOException {
        final long size = sourceFile.length();
        long copied = 0;

        try(final FileInputStream fis = new FileInputStream(sourceFile)) {
            try(final FileChannel sourceChannel = fis.getChannel()) {
                try(final FileOutputStream fos = new FileOutputStream(destinationFile)) {
                    try(final FileChannel destChannel = fos.getChannel()) {
                        if (progressListener != null) {
                            while (copied < size) {
                                long transfered = sourceChannel.transferTo(copied, Math.min(progressListener.getStepSize(), size - copied), destChannel);
                                copied += transfered;
                                // need at least 0 elements
                                progressListener.progressMade(transfered, Math.max(0, updateNumberOfElements + copied));
                            }
                        } else {
                            while (copied < size) {
                                copied += sourceChannel.transferTo(copied, Math.min(CHUNK_SIZE, size - copied), destChannel);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, together with newTempDir. The name and suffix are rejected if
     * they contain "..", either slash or a NUL character, a suffix without a leading dot gets one,
     * and a null suffix lets File.createTempFile use ".tmp". The file is registered for deletion
     * when the JVM exits.
     */
    @NotNull
    public static synchronized File newTempFile(@NotNull File tempDir, @NotNull String name, @Nullable String suffix) throws IOException {

        // Sicherheitsprüfungen für Parameter
        if (name.contains("..") || name.contains("/") || name.contains("\\") || name.contains("\0")) {
            throw new IOException("Invalid name parameter: path traversal detected");
        }
        if (suffix != null && (suffix.contains("..") || suffix.contains("/") || suffix.contains("\\") || suffix.contains("\0"))) {
            throw new IOException("Invalid suffix parameter: path traversal detected");
        }

        if(!tempDir.exists())
            createDirectoryWithParentStructure(tempDir);

        // Sicherstellen dass suffix mit . beginnt oder alternativ .tmp
        if (suffix != null && !suffix.startsWith(".")) {
            suffix = "." + suffix;
        }

        File tempFile = File.createTempFile(name, suffix, tempDir);

        // Zusätzliche Sicherheitsprüfung: Tatsächlichen Pfad normalisieren
        String canonicalTempDir = tempDir.getCanonicalPath();
        String canonicalTempFile = tempFile.getCanonicalPath();

        // Comparing canonical paths with a trailing separator keeps a sibling such as "/tmpX" from
        // passing as being inside "/tmp".
        if (!canonicalTempFile.startsWith(canonicalTempDir + File.separator)) {
            tempFile.delete();  // Cleanup
            throw new IOException("Path traversal detected: file not in temp directory");
        }

        tempFile.deleteOnExit();
        return tempFile;
    }

    @NotNull
    public static synchronized File newTempDir(@NotNull final File tempDir) throws IOException {
        if(!tempDir.exists())
            createDirectoryWithParentStructure(tempDir);

        File result = null;
        int counter = 1;
        while(result == null){
            result = new File(tempDir, "temp" + counter);
            if(result.exists()){
                result = null;
                counter++;
            }
        }
        if(!result.mkdir()){
            throw new IOException("Error while creating temp dir:" + result);
        }
        return result;
    }

    @NotNull
    public static File newTempFileFromStream(@NotNull File tempDir, @NotNull String name, @Nullable String suffix, @NotNull InputStream source) throws IOException {
        // The temp file gets its name and checks from newTempFile. The source is then passed to
        // IOService together with a new output stream on that file.
        File f = newTempFile(tempDir, name, suffix);
        IOService.get().copyAndCloseStreams(source, new FileOutputStream(f));
        return f;
    }

    @Nullable
    public static File visitFiles(@NotNull File root, @NotNull FileVisitor visitor){
        LinkedList<File> pendingDirs = new LinkedList<>();

        pendingDirs.add(root);

        while(!pendingDirs.isEmpty()){
            File next = pendingDirs.removeFirst();

            if(!visitor.visitFile(next)){
                return next;
            }

            File[] files = next.listFiles();
            if(files != null){
                Collections.addAll(pendingDirs, files);
            }
        }
        return null;
    }

    /**
     * Recursively deletes the given path, whether it's a file or directory.
     * If the path does not exist, the method completes silently.
     *
     * @param path The path to delete.
     * @throws IOException If an I/O error occurs during deletion.
     */
    public static void deletePath(@Nullable final Path path) throws IOException {
        if (path == null || !Files.exists(path)) {
            return;
        }

        if (Files.isDirectory(path)) {
            // walkFileTree calls visitFile for every entry inside a directory before
            // postVisitDirectory for that directory, so each directory is already empty when it is
            // deleted.
            Files.walkFileTree(path, new SimpleFileVisitor<>() {
                @Override
                public @NotNull FileVisitResult visitFile(@NotNull final Path file, @NotNull final BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public @NotNull FileVisitResult postVisitDirectory(@NotNull final Path dir, final IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } else {
            Files.delete(path);
        }
    }

    public static @NotNull String enhanceFileName(@NotNull final String input){
        // Replaces each quote, angle bracket, pipe, question mark, asterisk, slash, colon,
        // backslash, newline, carriage return and tab with an underscore; for example "a/b:c.txt"
        // becomes "a_b_c.txt".
        return input.replaceAll(INVALID_FILENAME_CHARACTERS_REGEX, "_");
    }

    /**
     * 32 MiB, which is 33,554,432 bytes per transferTo call when no progress listener sets the
     * step size.
     */
    private static final int CHUNK_SIZE = 1024 * 1024 * 32;

    public static byte[] gZip(byte @NotNull [] input){
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOS = new GZIPOutputStream(baos);
            gzipOS.write(input);
            // Closing the gzip stream writes its trailer, so the buffer is only complete after
            // this call.
            gzipOS.close();
            return baos.toByteArray();
        }catch(IOException e){
            // Writing into an in-memory buffer does not fail with IOException here, so the
            // exception is wrapped unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] gUnzip(@NotNull InputStream in) throws IOException {
        // GZIPInputStream reads the gzip header as it is constructed, so input that is not gzip
        // already fails here with an IOException.
        final GZIPInputStream gzipIS = new GZIPInputStream(in);
        return IOService.get().loadAndClose(gzipIS);
    }

    /**
     * Any IOException, including one from input that is not valid gzip, reaches the caller as an
     * IllegalStateException.
     */
    public static byte[] gUnzip(byte @NotNull [] input){
        try{
            return gUnzip(new ByteArrayInputStream(input));
        }catch(IOException e){
            // This can almost never happen, so we re-throw it as a RuntimeException
            throw new IllegalStateException(e);
        }
    }

    /**
     * Close the given Closeable, ignoring an IOException caused by a {@link BadPaddingException}
     * or {@link IllegalBlockSizeException} with the cipher's padding error message.
     * Other IOExceptions are printed.
     *
     * @param closeable The stream to close (nullable).
     */
    public static void close(@Nullable final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                final Throwable cause = e.getCause();
                // Only these two exact cipher messages are ignored. Any other IOException is
                // printed and not rethrown, so close never throws IOException to the caller.
                if (cause instanceof BadPaddingException && cause.getMessage().equals("Given final block not properly padded")
                        || cause instanceof IllegalBlockSizeException
                        && cause.getMessage().equals("Input length must be multiple of 16 when decrypting with padded cipher")) {
                    // Swallowed: padding errors on close are ignored.
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback for visitFiles. Returning false stops the walk, and visitFiles then returns the
     * file that was being visited.
     */
    public interface FileVisitor {

        /**
         * @param file to visit
         * @return false if the search should be stopped when the current file is a match. Return true to keep on searching.
         */
        boolean visitFile(@NotNull File file);
    }
}
