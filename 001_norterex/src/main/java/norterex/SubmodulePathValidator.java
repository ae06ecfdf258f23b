/*
 * Checks a typed submodule path against one repository and returns it as an FsPath. The checks run
 * in order: the path is not empty, is a valid FsPath and is not the root, can be parsed by the
 * platform and is not absolute, resolves to an absolute directory under the repository's path, and
 * does not exist yet. The first failure throws a ValidationException with a message for the user.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class SubmodulePathValidator
{

	@NotNull
	public static FsPath validateSubmodulePath(@NotNull TaskContext repository, @NotNull String relativePath) throws ValidationException
	{
		if(repository == null)
		throwNullCheck(0);
				if(relativePath == null)
				throwNullCheck(1);
						// An empty path fails without any message.
						if(relativePath.isEmpty())
						throw new ValidationException();
		String ENTER_VALID_PATH = "Please enter a valid relative path. The submodule will be created at this path inside the repository.";
		if(!FsPath.isValid(relativePath))
			throw new ValidationException("Please enter a valid relative path. The submodule will be created at this path inside the repository.");
		FsPath relativeFsPath = FsPath.fromPath(relativePath);
		if(relativeFsPath.isRoot())
			throw new ValidationException("Please enter a valid relative path. The submodule will be created at this path inside the repository.");
		try
		{
			// Path.of throws InvalidPathException for text the default file system cannot parse,
			// and that case is reported as an invalid path too.
			java.nio.file.Path relativeNioPath = Path.of(relativePath);
			if(relativeNioPath.isAbsolute())
				throw new ValidationException("Please enter a valid relative path. The submodule will be created at this path inside the repository.");
		}
		catch(InvalidPathException ex)
		{
			throw new ValidationException("Please enter a valid relative path. The submodule will be created at this path inside the repository.");
		}
		Path repoRoot;
		try
		{
			repoRoot = repository.getPath();
		}
		catch(InvalidFsPathException ex)
		{
			// When the repository's own path cannot be resolved, its error message is passed on to
			// the user.
			throw new ValidationException(ex.getMessage());
		}
		java.nio.file.Path newDirectory = PathUtils.resolveChildOrNull(repoRoot, relativePath);
		// A null or relative result is rejected, and the message names the path as it was typed.
		if(newDirectory == null || !newDirectory.isAbsolute())
			throw new ValidationException("Directory '" + relativePath + "' is invalid.");
		// This message shows the full resolved directory rather than the typed relative path.
		if(Files.exists(newDirectory))
			throw new ValidationException("Directory '" + newDirectory + "' already exists.");
		if(relativeFsPath == null)
		throwNullCheck(2);
				return relativeFsPath;
	}
	
	/**
	 * Id 2 is the return check and gives an IllegalStateException with no argument. Id 1 names
	 * argument "1", and id 0 names argument "0".
	 */
	private static void throwNullCheck(int parameter)
	{
		String message;
		switch(parameter)
		{
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;

			case 2: // '\002'
				message = "@NotNull method must not return null";
				break;
		}
		Object parameters[];
		switch(parameter)
		{
			default:
				parameters = new Object[1];
				break;

			case 2: // '\002'
				parameters = new Object[0];
				break;
		}
		switch(parameter)
		{
			case 1: // '\001'
				parameters[0] = "1";
				break;

			case 2: // '\002'
				break;
			
			default:
				parameters[0] = "0";
				break;
		}
		String description = String.format(message, parameters);
		RuntimeException exception;
		switch(parameter)
		{
			default:
				exception = new IllegalArgumentException(description);
				break;

			case 2: // '\002'
				exception = new IllegalStateException(description);
				break;
		}
		throw exception;
	}
}
