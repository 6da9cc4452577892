package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Statement;

/**
 * The &quot;RuleAlwaysWriteOneStatementPerLine&quot; checks whether <br>
 * more than one statements(fields or valid statements) are written in one line. <br>
 * Multiple statements(fields or valid statements) per line make <br>
 * a program less readable.
 * 
 */
public class RuleAlwaysWriteOneStatementPerLine extends AbstractAnalysisRule {

	/**
	 * Checks field declarations across the whole unit first, then the statements of each block.
	 * Only the first item in a run that starts on one line is reported.
	 */
	public void analyze(AnalysisHistory history) 
	{
		//Get AnalysisProvider and retrieve CodeReviewResource
		String historyId = history.getHistoryId(); 
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty( historyId, "codereview.java.resource" ); //$NON-NLS-1$
		CompilationUnit root = resource.getResourceCompUnit();
		//get a list of ASTNodes and place them into a list.
		List<ASTNode> listOfFields = resource.getTypedNodeList( root, ASTNode.FIELD_DECLARATION );

		// Two line numbers are kept so that a run is reported once. With three statements on line
		// 7, the second sees previous 7 and twoPrevious -1 and reports the first. The third sees 7
		// in both and reports nothing.
		int twoPreviousStatmentLineNumber = -1;
		int previousStatementLineNumber = -1;
		
		Iterator<ASTNode> it = listOfFields.iterator();
		while ( it.hasNext() ) 
		{
			FieldDeclaration fd = (FieldDeclaration) it.next();
			
			// Lines are taken from the start position, so a declaration spanning several lines
			// counts only on its first line.
			int currentLineNumber = root.getLineNumber( fd.getStartPosition() );
			if ( ( currentLineNumber == previousStatementLineNumber ) && ( currentLineNumber != twoPreviousStatmentLineNumber ) )
			{
				// ASTNode equality is identity, so indexOf finds this exact node. Index minus one
				// is the earlier item of the pair, and it is never negative because a previous
				// line was already recorded.
				resource.generateResultsForASTNode(this, historyId, listOfFields.get( listOfFields.indexOf( fd ) - 1 ));
			}
			
			// -1 means nothing has been seen yet. The first item only sets previous, which leaves
			// twoPrevious at -1.
			if ( previousStatementLineNumber == -1 )
			{
				previousStatementLineNumber = currentLineNumber;
			}
			else
			{
				twoPreviousStatmentLineNumber = previousStatementLineNumber;
				previousStatementLineNumber = currentLineNumber;
			}
		}
		
		//get a list of Blocks and place them into a list.
		List<ASTNode> listOfBlocks = resource.getTypedNodeList( root, ASTNode.BLOCK  );
		
		Iterator<ASTNode> it1 = listOfBlocks.iterator();
		while ( it1.hasNext() ) 
		{
			Block block = (Block) it1.next();
			
			// Resetting per block keeps the last statement of one block from pairing with the
			// first statement of the next.
			previousStatementLineNumber = -1;
			twoPreviousStatmentLineNumber = -1;

			//get all statemtns in a block
			List<?> listOfStatements = block.statements();
			Iterator<?> itS = listOfStatements.iterator();
			while ( itS.hasNext() ) 
			{
				Statement statement = ( Statement )itS.next();
	
				int currentLineNumber = root.getLineNumber( statement.getStartPosition() );
				if ( ( currentLineNumber == previousStatementLineNumber ) && ( currentLineNumber != twoPreviousStatmentLineNumber ) )
				{
					// Same lookup as for fields: it reports the earlier statement of the pair.
					resource.generateResultsForASTNode(this, historyId, (ASTNode)(listOfStatements.get( listOfStatements.indexOf( statement ) - 1 )));
				}
				
				if ( previousStatementLineNumber == -1 )
				{
					previousStatementLineNumber = currentLineNumber;
				}
				else
				{
					twoPreviousStatmentLineNumber = previousStatementLineNumber;
					previousStatementLineNumber = currentLineNumber;
				}
			}
		}			
	}
}
