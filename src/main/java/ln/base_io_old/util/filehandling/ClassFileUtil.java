/*
 * Collects the names of the modules that the JDK module finder locates in one directory.
 */
package ln.base_io_old.util.filehandling;

import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClassFileUtil {

    @NotNull
    public static List<String> getModuleNames(@NotNull String pathStringOfModulesDir) {
        Path path = Path.of(pathStringOfModulesDir);

        // A missing path yields an immutable empty list; otherwise the returned list is a new
        // mutable one.
        if (!Files.exists(path)) return Collections.emptyList();

        List<String> list = new ArrayList<>();
        ModuleFinder moduleFinder = ModuleFinder.of(path);

        // The finder throws FindException when two modules share a name, so the list holds no
        // duplicates.
        for (ModuleReference mref : moduleFinder.findAll()) {
            String name = mref.descriptor().name();
            list.add(name);
        }
        return list;
    }
}
