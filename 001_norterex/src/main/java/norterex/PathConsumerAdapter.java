package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a plain Consumer to StreamingCallback; the owner argument is not stored.
 */
class PathConsumerAdapter
implements StreamingCallback
{
	final Consumer consumer;

/*==================================================================================================
|  Class native methods
|=================================================================================================*/
	PathConsumerAdapter( FileDialogLauncher owner, Consumer consumer ){
		this.consumer = consumer;
	}

/*==================================================================================================
|  Class overridden methods
|=================================================================================================*/
	@Override
	public void accept( @NotNull Object path ){
		// Raw Consumer; receivers get a Path.
		consumer.accept( path );
	}

	/**
	 * Completing without a value is silently ignored.
	 */
	@Override
	public void onComplete(){
	}
}
