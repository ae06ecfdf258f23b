/*
 * Passes every ValidatorContext call unchanged to the context given at construction, including any
 * ValidationException it throws. The constructor is protected, so instances come from subclasses
 * or the same package, which can override single operations and inherit the rest.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NameValidator implements ValidatorContext
{
	protected NameValidator( @NotNull ValidatorContext dialog )
	{
		this.delegate = dialog;
	}

	////////////////////////////////////////

	private final ValidatorContext delegate;

	@Override
	public String describe( @NotNull CommitRef3 input )
	{
		return delegate.describe( input );
	}

	@Override
	public void createBranch( String name ) throws ValidationException
	{
		delegate.createBranch( name );
	}

	@Override
	public void deleteBranch( String name ) throws ValidationException
	{
		delegate.deleteBranch( name );
	}

	@Override
	public boolean isValidName( String name )
	{
		return delegate.isValidName( name );
	}

	@Override
	public boolean exists( String name )
	{
		return delegate.exists( name );
	}

	@Override
	public void renameBranch( String newName ) throws ValidationException
	{
		delegate.renameBranch( newName );
	}

	@Override
	public void checkOut( String name ) throws ValidationException
	{
		delegate.checkOut( name );
	}

	@Override
	@NotNull
	public List getBranches()
	{
		return delegate.getBranches();
	}
}
